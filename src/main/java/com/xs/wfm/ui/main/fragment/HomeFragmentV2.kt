/*
 * Drives the home screen: a four-column menu grid, a sideways strip of two statistic cards, a
 * fixed banner, and a location fix stored in shared config. initView creates the view model, wires
 * both RecyclerViews to their adapters, registers this fragment as location listener and then
 * either asks for permission or starts locating. The view model callbacks refill menuList and
 * tradeList and hand them to the adapters. onResume reloads statistics and menus each time the
 * screen comes back. EasyPermissions routes permission results back through
 * onRequestPermissionsResult, and the listener added in initLocation is removed in onDestroy.
 */
package com.xs.wfm.ui.main.fragment

import android.Manifest
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talnevel.loclib.LocationManager
import com.talnevel.loclib.LocationPlatform
import com.talnevel.loclib.ULocationResult
import com.talnevel.loclib.ULocationResultListener
import com.wenld.wenldbanner.DefaultPageIndicator
import com.wenld.wenldbanner.PageIndicatorListener
import com.wenld.wenldbanner.WenldBanner
import com.wenld.wenldbanner.helper.Holder
import com.wenld.wenldbanner.helper.ViewHolder
import com.xs.template.UenApp
import com.xs.template.base.BaseAdapter
import com.xs.template.base.BaseFragment
import com.xs.template.ext.click
import com.xs.template.ext.showImage
import com.xs.template.ext.showToast
import com.xs.template.utils.AmountUtil
import com.xs.template.utils.DateUtils
import com.xs.template.utils.KLog
import com.xs.template.widget.CustomToast
import com.xs.wfm.R
import com.xs.wfm.base.XsConstant
import com.xs.wfm.bean.HomeMenuData
import com.xs.wfm.bean.HomeTradeInfo
import com.xs.wfm.bean.HomeTradeRequest
import com.xs.wfm.util.isOrgLvl1
import com.xs.wfm.util.isSalesmanRole
import com.xs.wfm.webview.WfmWebviewActivity

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.jetbrains.anko.startActivity

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class HomeFragmentV2: BaseFragment(), EasyPermissions.PermissionCallbacks, ULocationResultListener {

    /**
     * Created in initView from the activity's application; refreshRequest, fetchMenuList and
     * queryAgentBasicInfo all call into it, so it must be set before they run.
     */
    private lateinit var viewModel: HomeViewModelV2
    /**
     * Obtained from LocationManager.getInstance in initLocation; it is null until then, which the
     * safe calls in getLocation and onDestroy allow for.
     */
    private var locationManager: LocationManager? = null

    /**
     * Backing list for adapterTop; cleared and refilled on each menu response, then passed to
     * setData.
     */
    private var menuList: MutableList<HomeMenuData> = arrayListOf()
    /**
     * Backing list for adapterTrade; refreshRequest empties it, then adds the trade card and the
     * merchant card, so it holds two entries after a response.
     */
    private var tradeList: MutableList<HomeTradeInfo> = arrayListOf()

    override fun getLayoutId(): Int = R.layout.layout_fragment_home_v2

    /**
     * Binds one menu tile: icon with a default picture as fallback, the menu name, and a click
     * handler that branches on menuStatus.
     */
    private val adapterTop = object : BaseAdapter<HomeMenuData>() {
        override fun getLayoutId(viewType: Int): Int = R.layout.item_home_top
        override fun onBindViewHolderImpl(holder: BaseViewHolder, position: Int, menuData: HomeMenuData) {
            holder.getView<ImageView>(R.id.iv_mine_item)?.showImage(menuData.menuIcon, R.drawable.ic_default_pic)
            holder.getView<TextView>(R.id.tv_mine_item)?.text = menuData.menuName
            holder.getView<LinearLayout>(R.id.ll_mine_item)?.click {
                // Only status "1" opens the link; any other value shows the in-development toast
                // instead.
                when (menuData.menuStatus) {
                    "1" -> {
                        activity?.let {
                            // Stays empty unless the menu name is 机具管理, which alone gets an
                            // explicit status bar colour.
                            var statusBarColorValue = ""
                            if (menuData.menuName == "机具管理") {
                                statusBarColorValue = "#F66954"
                            }
                            // Opens menuLink in the web view with its title bar hidden and the
                            // menu name passed as title content.
                            it.startActivity<WfmWebviewActivity>(
                                "url" to menuData.menuLink,
                                "show_title_bar" to false,
                                "SHOW_TITLE_CONTENT" to menuData.menuName,
                                "statusBarColor" to statusBarColorValue
                            )
                        }
                    }
                    else -> {
                        getString(R.string.function_is_develop).showToast(CustomToast.INFO)
                    }
                }
            }
        }
    }

    /**
     * Binds one statistic card from a HomeTradeInfo, filling four text views in the order
     * firstValue, secondValue, threeValue, fourValue.
     */
    private val adapterTrade = object : BaseAdapter<HomeTradeInfo>() {
        override fun getLayoutId(viewType: Int): Int = R.layout.item_home_trade
        override fun onBindViewHolderImpl(holder: BaseViewHolder, position: Int, info: HomeTradeInfo) {
            val llTradeItem = holder.getView<LinearLayout>(R.id.ll_trade_item)
            val tvTodayTitle = holder.getView<TextView>(R.id.home_trade_tv_today_title)
            val tvTodayNumber = holder.getView<TextView>(R.id.home_trade_tv_today_number)
            val tvYesterdayTitle = holder.getView<TextView>(R.id.home_trade_tv_yesterday_title_number)
            val tvYesterdayNumber = holder.getView<TextView>(R.id.home_trade_tv_tips)
            // Type "01", which refreshRequest gives the trade card, gets the blue background; any
            // other type, such as the "02" merchant card, gets yellow.
            if (info.type == "01") {
                llTradeItem?.setBackgroundResource(R.drawable.ic_home_trade_bg_blue)
            } else {
                llTradeItem?.setBackgroundResource(R.drawable.ic_home_trade_bg_yellow)
            }

            tvTodayTitle?.text = info.firstValue
            tvTodayNumber?.text = info.secondValue
            tvYesterdayTitle?.text = info.threeValue
            tvYesterdayNumber?.text = info.fourValue

            // For the salesman role the lower two text views are set INVISIBLE rather than GONE,
            // so they keep their space and the card keeps its size.
            if (isSalesmanRole()){
                tvYesterdayTitle?.visibility = View.INVISIBLE
                tvYesterdayNumber?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The view model is created before the data queries that need it, and initLocation registers
     * the listener before getLocation can start locating.
     */
    override fun initView(view: View) {
        activity?.run {
            viewModel = ViewModelProvider.AndroidViewModelFactory(this.application)
                .create(HomeViewModelV2::class.java)
        }

        initMenuRecyclerView()

        initTradeRecyclerView()
        initLocation()
        getLocation()

        initBannerImg()

        queryAgentBasicInfo()

        fetchMenuList()
    }

    private fun initLocation() {
        locationManager = LocationManager.getInstance()
        locationManager?.init(activity)
        locationManager?.addLocationListener(this)
    }

    /**
     * Request code 1112 links this method to the request below, so EasyPermissions calls it again
     * once fine location is granted, and that second call reaches startLocation.
     */
    @AfterPermissionGranted(1112)
    private fun getLocation() {
        // Without the permission this call only asks; locating starts on the re-entry after the
        // grant.
        if (!EasyPermissions.hasPermissions(activity!!, Manifest.permission.ACCESS_FINE_LOCATION)) {
            val rationale = getString(R.string.rationale_location)
            EasyPermissions.requestPermissions(
                this,
                rationale,
                1112,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            locationManager?.startLocation()
        }
    }

    private fun initMenuRecyclerView() {
        // Four columns, so for example five menu items wrap into a row of four and a row of one.
        val gridLayoutManager = GridLayoutManager(requireActivity(), 4)
        requireView().findViewById<RecyclerView>(R.id.rv_home).layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_home).adapter = adapterTop
    }

    private fun initTradeRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(requireActivity())
        // Horizontal, so the two cards sit side by side and scroll sideways.
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.rv_home_trade).apply {
            layoutManager = linearLayoutManager
            adapter = adapterTrade
        }
    }

    override fun onResume() {
        super.onResume()
        KLog.d("BaseFragment", "onResume -----------")

        // Both reloads run on every resume, so coming back from the web view shows fresh figures
        // and menus.
        refreshRequest()
        fetchMenuList()
    }

    /**
     * Requests statistics for today's date formatted as yyyy-MM-dd and turns the response into the
     * two cards.
     */
    private fun refreshRequest() {
        tradeList.clear()
        val today = DateUtils.formatDateTimeMill(System.currentTimeMillis(), "yyyy-MM-dd")
        viewModel.queryHomeStatistics(HomeTradeRequest(today)) {
            // Commas are stripped so the amount parses as a number: "1,234.50" becomes 1234.50,
            // which is above zero, so it is shown with a ¥ prefix and formatted with commas again.
            // A missing amount counts as 0.0 and gets no prefix.
            val todayTotalTradeAmt = it?.todayTotalTradeAmt?.replace(",", "")
            var todayTradeAmt = if(todayTotalTradeAmt?.toDouble()?: 0.0 > 0.0){
                "¥"+AmountUtil.formatAmountWithComma(todayTotalTradeAmt)
            }else{
                AmountUtil.formatAmountWithComma(todayTotalTradeAmt)
            }

            val yestTotalTradeAmt = it?.yestTotalTradeAmt?.replace(",", "")
            // Same rule for yesterday's amount, with a fixed label placed in front.
            val yestTradeAmt = if(yestTotalTradeAmt?.toDouble()?: 0.0>0.0){
                "昨日交易额 ¥" + AmountUtil.formatAmountWithComma(yestTotalTradeAmt)
            }else{
                "昨日交易额 "+AmountUtil.formatAmountWithComma(yestTotalTradeAmt)
            }

            val tradeCard = HomeTradeInfo(
                "01", "今日交易额", todayTradeAmt, yestTradeAmt,
                "*统计团队总的交易额（包含团队和直营）"
            )
            // A null agent count is shown as "0"; the merchant count is passed through as it
            // comes.
            val agentCount = it?.agentCount ?: "0"
            val merchantCard = HomeTradeInfo("02", "今日新增商户数", it?.merchantCount, "今日新增服务商数 " + agentCount,
                "*统计团队总的交易额（包含团队和直营）")

            // Trade card first, merchant card second, which fixes their order in the strip.
            tradeList.add(tradeCard)
            tradeList.add(merchantCard)
            adapterTrade.setData(tradeList)
        }
    }

    private fun queryAgentBasicInfo() {
        viewModel.queryAgentBasicInfo({ }, { })
    }

    /**
     * Filters the server menu by role before showing it; the error callback does nothing.
     */
    private fun fetchMenuList() {
        viewModel.menuList( { menus ->
            menuList.clear()
            menus?.let {
                // Salesmen keep only the three menu names listed in this when; any other name is
                // dropped.
                if (isSalesmanRole()){
                    for (model in menus){
                        when (model.menuName) {
                            "代开商户" -> {
                                menuList.add(model)
                            }
                            "发展商户" -> {
                                menuList.add(model)
                            }
                            "我的商户" -> {
                                menuList.add(model)
                            }
                        }
                    }
                    adapterTop.setData(menuList)
                }else{
                    // Other roles keep every menu except 我的活动, which is kept only when isOrgLvl1
                    // is true.
                    for (model in menus){
                        when (model.menuName) {
                            "我的活动" -> {
                                if (isOrgLvl1()){
                                    menuList.add(model)
                                }
                            }else -> {
                                menuList.add(model)
                            }
                        }
                    }
                    adapterTop.setData(menuList)
                }

            }
        },
            { })

    }

    /**
     * Sets up a three-page banner built from three fixed strings, with a custom page indicator.
     */
    private fun initBannerImg() {
        val indicator = DefaultPageIndicator<String>(UenApp.getApplication())
        indicator.setPageIndicator(
            intArrayOf(
                R.mipmap.ic_page_indicator,
                R.mipmap.ic_page_indicator_focused
            )
        )
        // One background colour per page, chosen by position modulo the array size: position 2
        // gets the third colour, and a fourth page would wrap back to the first.
        val bgColors = intArrayOf(
            0xFF66CCCC.toInt(),
            0xFFCCFF66.toInt(),
            0xFFFF99CC.toInt()
        )

        val holder = object : Holder<String> {
            override fun createView(
                context: Context,
                parent: ViewGroup,
                pos: Int,
                viewType: Int
            ): ViewHolder {
                return ViewHolder.createViewHolder(
                    context,
                    parent,
                    R.layout.item_home_img_banner,
                    getViewType(pos)
                )
            }

            override fun UpdateUI(
                context: Context,
                viewHolder: ViewHolder,
                position: Int,
                data: String?
            ) {
                // Each page shows its string on a coloured background plus the same fixed image.
                viewHolder.setText(R.id.tv, data)
                viewHolder.setBackgroundColor(R.id.tv, bgColors[position % bgColors.size])
                viewHolder.getView<LinearLayout>(R.id.ll_banner).setOnClickListener {
                    KLog.i("点击了Banner----")
                }
                viewHolder.getView<ImageView>(R.id.imgHomeInvitation)
                    .setImageResource(R.drawable.ic_home_banner_middle)

            }

            // Every page uses view type 0, so one layout serves all pages.
            override fun getViewType(position: Int): Int {
                return 0
            }
        }

        val bannerFocus = ArrayList<String>()
        bannerFocus.add("first")
        bannerFocus.add("second")
        bannerFocus.add("three")

        // The banner is looked up twice: first to set the pages, then to attach the indicator and
        // pin it to the bottom centre.
        requireView().findViewById<WenldBanner<String>>(R.id.commonBanner).setPages(holder, bannerFocus)
        requireView().findViewById<WenldBanner<String>>(R.id.commonBanner)
            .setPageIndicatorListener(indicator)
            .setCanTurn(false)
            .setIndicatorView(indicator)
            .setPageIndicatorAlign(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL)
    }

    /**
     * EventBus delivers string events on the main thread; only "userinfo" reloads the agent info,
     * and any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: String) {
        when (event) {
            "userinfo" -> {//刷新用户信息
                queryAgentBasicInfo()
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    /**
     * If a permission is permanently denied, the user is sent to app settings with request code
     * 1000; otherwise a plain dialog warns that some features may not work.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        val rationale = getString(R.string.rationale_location)
        if (EasyPermissions.somePermissionPermanentlyDenied(
                this,
                perms
            )
        ) {
            AppSettingsDialog.Builder(this)
                .setRationale(rationale)
                .setTitle("温馨提示")
                .setNegativeButton("取消")
                .setPositiveButton("前往设置")
                .setRequestCode(1000)
                .build().show()
        } else {
            val builder = AlertDialog.Builder(requireActivity())
            builder.setTitle("温馨提示")
                .setMessage("拒绝相关权限将导致部分功能无法进行正常操作")
                .setPositiveButton("我知道了", null)
                .create()
                .show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Forwarding to EasyPermissions produces the granted and denied callbacks and the
        // @AfterPermissionGranted re-entry of getLocation.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onSuccess(locationPlatform: LocationPlatform?, uLocationResult: ULocationResult?) {
        // Each successful fix overwrites the location held in XsConstant.AppConfig.mLocation.
        XsConstant.AppConfig.mLocation.setLocationData(uLocationResult)
    }

    override fun onError(locationPlatform: LocationPlatform?, i: Int, s: String?) {
        // Failures are only logged with platform name, code and message; no retry is made here.
        KLog.d("BaseFragment", "${locationPlatform?.name}, $i,  $s")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener added in initLocation, so the instance from getInstance no longer
        // calls back into this destroyed fragment.
        locationManager?.removeLocationListener(this)
    }
}
