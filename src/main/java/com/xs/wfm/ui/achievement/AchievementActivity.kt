/*
 * Shows performance figures for one of two kinds of data, direct merchants or team, chosen by an
 * intent extra. The date-range picker, pull-to-refresh and load-more all set paging and filter
 * values on AchievementViewModel and then call initData. initData asks the view model for a page
 * and, in its callback, updates the list, the two totals, the empty-state image and the refresh
 * spinners. Paging state lives in viewModel.page: the screen resets it to 1 before a fresh query,
 * and the callback treats a page value of 2 as a first-page result that replaces the list.
 */
package com.xs.wfm.ui.achievement

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.BallPulseFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.xs.template.base.BaseAdapter
import com.xs.template.ext.click
import com.xs.template.ext.showToast
import com.xs.template.widget.CustomToast
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.bean.QueryTradePaymentItem
import com.xs.wfm.ui.merchant.IOnPickTimeConfirmed
import com.xs.wfm.ui.merchant.TimePickManager
import com.xs.wfm.ui.serviceprovider.RecommendedIncomeActivity
import com.xs.wfm.widget.BottomDialog
import kotlinx.android.synthetic.main.activity_achievement.*
import org.jetbrains.anko.startActivity

class AchievementActivity : UenLoadingActivity() {

    /**
     * Assigned at the start of initView; being lateinit, any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: AchievementViewModel

    companion object {
        /**
         * Intent extra key holding one of the two KEY_TYPE values below.
         */
        const val ACHIEVEMENT_ACTIVITY_KEY_TYPE = "ACHIEVEMENT_ACTIVITY_KEY_TYPE" // 数据类型
        const val KEY_TYPE_DIRECT_BIZ = 1 // 直属商户
        const val KEY_TYPE_DIRECT_TEAM = 2 // 团队业绩
        /**
         * Values written to viewModel.dateUnit, chosen from the shape of the picked start time.
         */
        val DATE_UNIT_TYPE_DAY: String = "day"
        val DATE_UNIT_TYPE_MONTH: String = "month"
    }

    /**
     * Chooses the screen title, which view-model query initData runs, and which page type a row
     * click opens.
     */
    private var keyType: Int = KEY_TYPE_DIRECT_BIZ

    override fun bindLayout() = R.layout.activity_achievement

    override fun initView() {
        viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(this.application))
            .get(AchievementViewModel::class.java)

        hideTitle()
        ImmersionBar.with(this)
            .transparentStatusBar()  //透明状态栏
            .statusBarColor(R.color.cF66954)     //状态栏颜色
            .autoDarkModeEnable(true) //自动状态栏字体变色
            .init()

        // A missing extra or a null intent both fall back to direct-merchant data; any value other
        // than 1 or 2 leaves the laid-out title unchanged and makes initData's when run no query.
        keyType = intent?.getIntExtra(ACHIEVEMENT_ACTIVITY_KEY_TYPE, KEY_TYPE_DIRECT_BIZ) ?: KEY_TYPE_DIRECT_BIZ
        when(keyType) {
            KEY_TYPE_DIRECT_BIZ -> {
                tv_center_common_title_v2.text = "直属商户业绩"
            }
            KEY_TYPE_DIRECT_TEAM -> {
                tv_center_common_title_v2.text = "团队业绩"
            }
        }

        // Passes the chosen type into the view model as well.
        viewModel.keyType.value = keyType

        initRecyclerView()

        // Label reads "start-end" from the view model's current range, before any picking.
        tv_achievement_date.text = "${viewModel.selectedDateTimeStart.value}-${viewModel.selectedDateTimeEnd.value}"

        tv_achievement_date.click {
            viewModel.showTimeDialog(this, object : IOnPickTimeConfirmed {
                override fun onTimeconfirmed(startTime: String, endTime: String) {
                    // A start time with a single '.' is a year.month selection
                    val dotCount = TimePickManager.countChar(startTime, '.')
                    // A start of the form yyyy.MM has one dot and gives "month"; yyyy.MM.dd has
                    // two and gives "day".
                    val unit = if (dotCount == 1) DATE_UNIT_TYPE_MONTH else DATE_UNIT_TYPE_DAY
                    viewModel.selectedDateTimeStart.value = startTime
                    viewModel.selectedDateTimeEnd.value = endTime
                    viewModel.dateUnit.value = unit
                    tv_achievement_date.text = "${viewModel.selectedDateTimeStart.value}-${viewModel.selectedDateTimeEnd.value}"
                    // A new range starts again from the first page, so the callback replaces the
                    // list instead of appending to it.
                    viewModel.page.value = 1
                    initData()
                }
            })
        }

        // The adapter starts out showing whatever list the view model already holds.
        adapterPerformance.data = viewModel.tradeProfitList.value

        val header: RefreshHeader = ClassicsHeader(this)
        smart_refresh_achievement.setRefreshHeader(header)
        smart_refresh_achievement.setRefreshFooter(BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale))
        // Refresh resets to page 1, whereas load-more leaves the page as the view model last set
        // it, so the next page is fetched.
        smart_refresh_achievement.setOnRefreshListener {
            viewModel.page.value = 1
            initData()
        }

        smart_refresh_achievement.setOnLoadMoreListener {
            initData()
        }
    }

    /**
     * Runs one query for the current keyType, range and page; both branches handle the result in
     * the same way and differ only in the view-model call.
     */
    override fun initData() {
        super.initData()

        when(keyType) {
            KEY_TYPE_DIRECT_BIZ -> {
                viewModel.queryDirectMerchantPerformance({
                        val loadListPage = it?.list
                        // A null or empty list ends both spinners with noMoreData set, which stops
                        // further load-more; a list with rows keeps load-more enabled. Both finish
                        // after 200 ms.
                        if(!loadListPage.isNullOrEmpty()) {
                            smart_refresh_achievement.finishLoadMore(200, true, false)
                            smart_refresh_achievement.finishRefresh(200, true, false)
                        }else {
                            smart_refresh_achievement.finishLoadMore(200, true, true)
                            smart_refresh_achievement.finishRefresh(200, true, true)
                        }

                        // A page value of 2 means the first page has just loaded: the old rows are
                        // cleared and the adapter is pointed at the view model's full list; any
                        // later page only has its own rows appended.
                        if (viewModel.page.value == 2) {
                            adapterPerformance.clearData()
                            adapterPerformance.data = viewModel.tradeProfitList.value
                        } else {
                            if(loadListPage != null) {
                                adapterPerformance.addData(loadListPage)
                            }
                        }
                        // The empty image replaces the list whenever the adapter ends up with no
                        // rows, including after a refresh that returns nothing.
                        if (adapterPerformance.data.isEmpty()) {
                            ivEmptyData.visibility = View.VISIBLE
                            rv_achievement_list.visibility = View.GONE
                        } else {
                            ivEmptyData.visibility = View.GONE
                            rv_achievement_list.visibility = View.VISIBLE
                        }

                        // Totals come straight from the response; when the response is null they
                        // are null, and setText(null) shows empty text.
                        val sumPaymentAmount = it?.totalProfitAmount
                        val sumTradeAmount = it?.totalTradeAmount
                        tv_achievement_payment_count.text = sumPaymentAmount
                        tv_achievement_trade.text = sumTradeAmount
                    },
                    {
                        // On failure both spinners finish as unsuccessful without noMoreData, so
                        // the user can pull or scroll again to retry.
                        smart_refresh_achievement.finishLoadMore(200, false, false)
                        smart_refresh_achievement.finishRefresh(200, false, false)
                    })
            }
            KEY_TYPE_DIRECT_TEAM -> {
                // Same result handling as the direct-merchant branch above, fed by the team query.
                viewModel.queryGroupPerformance({
                        val loadListPage = it?.list
                        if(!loadListPage.isNullOrEmpty()) {
                            smart_refresh_achievement.finishLoadMore(200, true, false)
                            smart_refresh_achievement.finishRefresh(200, true, false)
                        }else {
                            smart_refresh_achievement.finishLoadMore(200, true, true)
                            smart_refresh_achievement.finishRefresh(200, true, true)
                        }
                        if (viewModel.page.value == 2) {
                            adapterPerformance.clearData()
                            adapterPerformance.data = viewModel.tradeProfitList.value
                        } else {
                            if(loadListPage != null) {
                                adapterPerformance.addData(loadListPage)
                            }
                        }
                        if (adapterPerformance.data.isEmpty()) {
                            ivEmptyData.visibility = View.VISIBLE
                            rv_achievement_list.visibility = View.GONE
                        } else {
                            ivEmptyData.visibility = View.GONE
                            rv_achievement_list.visibility = View.VISIBLE
                        }

                        val sumPaymentAmount = it?.totalProfitAmount
                        val sumTradeAmount = it?.totalTradeAmount
                        tv_achievement_payment_count.text = sumPaymentAmount
                        tv_achievement_trade.text = sumTradeAmount
                    },
                    {
                        smart_refresh_achievement.finishLoadMore(200, false, false)
                        smart_refresh_achievement.finishRefresh(200, false, false)
                    })
            }
        }
    }

    /**
     * Lays the rows out as a vertical list using the adapter below.
     */
    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        rv_achievement_list.layoutManager = layoutManager
        rv_achievement_list.adapter = adapterPerformance
    }

    /**
     * Created as a property initializer during construction, so it already exists when initView
     * attaches it and sets its data.
     */
    private val adapterPerformance = object : BaseAdapter<QueryTradePaymentItem>() {
        override fun getLayoutId(viewType: Int) = R.layout.item_achievement_trade_payment_layout

        override fun onBindViewHolderImpl(holder: BaseViewHolder, position: Int, t: QueryTradePaymentItem) {
            val tradeDate = t.tradeDate
            // Dots become dashes, so yyyy.MM.dd shows as yyyy-MM-dd; that same dashed string is
            // passed as the "date" extra on click.
            val tradeDateFormat = tradeDate?.replace(".", "-")
            holder.getView<TextView>(R.id.tv_trade_item_date)?.text = tradeDateFormat
            holder.getView<TextView>(R.id.tv_trade_item_profit)?.text = t.profitAmount
            holder.getView<TextView>(R.id.tv_trade_item_trade)?.text = t.tradeAmount
            holder.getView<LinearLayout>(R.id.group_trade_item_layout)?.apply {
                this.click {
                    // Opens the income detail in direct or team mode to match this screen, passing
                    // the row's date and orgId.
                    if (keyType == KEY_TYPE_DIRECT_BIZ) {
                        startActivity<RecommendedIncomeActivity>(RecommendedIncomeActivity.PAGE_TYPE to RecommendedIncomeActivity.PAGE_DIRECT, "date" to tradeDateFormat, "org_id" to t.orgId)
                    } else {
                        startActivity<RecommendedIncomeActivity>(RecommendedIncomeActivity.PAGE_TYPE to RecommendedIncomeActivity.PAGE_TEAM, "date" to tradeDateFormat, "org_id" to t.orgId)
                    }
                }
            }
        }
    }

    /**
     * 查看当前日期店铺应得流水信息
     */
    private fun tradeDetailDialog(tradeDate: String?) {
        // apply returns the non-null date itself, so the toast after the elvis only shows when
        // tradeDate is null.
        tradeDate?.apply {
            viewModel.queryPerformanceDetail(this, {
                    // The bottom dialog is built only after the detail query succeeds, and is
                    // filled from its result.
                    BottomDialog(this@AchievementActivity, R.layout.dialog_layout_trade_payment_detail, R.style.shwoBottonDialog).apply {
                        handle { _, view ->
                            val mBottomClose = view.findViewById<ImageView>(R.id.ic_close)
                            // The close icon dismisses the dialog; no other dismiss path is set
                            // here.
                            mBottomClose.setOnClickListener { dismiss() }

                            val wfbTotalAmount = view.findViewById<TextView>(R.id.tv_xs)
                            val wfbProfitAmount = view.findViewById<TextView>(R.id.tv_xs_profit)

                            val wechatTotalAmount = view.findViewById<TextView>(R.id.tv_wechat)
                            val wechatProfitAmount = view.findViewById<TextView>(R.id.tv_wechat_profit)

                            val alipayTotalAmount = view.findViewById<TextView>(R.id.tv_alipay)
                            val alipayProfitAmount = view.findViewById<TextView>(R.id.tv_alipay_profit)

                            val yunTotalAmount = view.findViewById<TextView>(R.id.tv_yun)
                            val yunProfitAmount = view.findViewById<TextView>(R.id.tv_yun_profit)

                            // With a null result the amount fields keep their laid-out text and
                            // the dialog still shows.
                            it?.apply {
                                wfbTotalAmount.text = this.wfbTotalAmount
                                wfbProfitAmount.text = this.wfbProfitAmount

                                wechatTotalAmount.text = this.wxTotalAmount
                                wechatProfitAmount.text = this.wxProfitAmount

                                alipayTotalAmount.text = this.alpTotalAmount
                                alipayProfitAmount.text = this.alpProfitAmount

                                yunTotalAmount.text = this.ysfTotalAmount
                                yunProfitAmount.text = this.ysfProfitAmount
                            }
                        }
                    }.show()

                }, {

                })
        } ?: showToast("查询日期不能为空", CustomToast.INFO)
    }
}
