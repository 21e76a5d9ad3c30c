/*
 * Shows a shop's verification state as up to three pager tabs (identity info, business check,
 * managing photo) inside a scroll view, with a header above them. initView reads shopProperty and
 * shopId from the intent, builds the pager and then calls request. request asks the view model for
 * detail info, fills the header, maps each status code to a fragment status constant and hands
 * them to updateStatus. updateStatus creates fragments on first use and appends them to the shared
 * fragments list that the adapter reads, then refreshes the warning markers. Tab clicks and page
 * selection keep the pager index and the bold tab title in step; indexes shift in the small layout
 * because it has no business tab.
 */
package com.xs.wfm.ui.agent.verify

import android.graphics.Typeface
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.xs.template.base.UenBaseActivity
import com.xs.template.ext.click
import com.xs.template.ext.hide
import com.xs.template.ext.show
import com.xs.wfm.R
import com.xs.wfm.bean.QueryVerifyDetailInfoResponseBean
import kotlinx.android.synthetic.main.activity_change_verify_info.*

/**
 * 变更实名
 */
class ChangeVerifyInfoActivity : UenBaseActivity() {

    // Backing list for the adapter; only updateStatus appends to it, so tab index equals insertion
    // order: info, then business, then photo, with business never added in the small layout.
    private var fragments = arrayListOf<Fragment>()
    // Each fragment field starts null, is created on the first response that needs it and is
    // reused on later responses.
    private var realInfoFragment: RealInfoFragment? = null
    private var businessVerifyFragment: BusinessVerifyFragment? = null
    private var managePhotoFragment: ManagePhotoFragment? = null
    private var shopId = ""
    // These three flags are written by updateStatus and read by updateWarning; each is true when
    // that fragment's status is not finished or failed.
    private var infoFailed = false
    private var verifyFailed = false
    private var managePhotoFailed = false

    // Raw shopProperty extra; it decides forSmall and is also sent with the detail query.
    private var shopType: String = ""

    private lateinit var viewModel: ChangeVerifyInfoViewModel
    override fun bindLayout(): Int = R.layout.activity_change_verify_info

    // True for every shopType except "E", including when the extra is missing; it picks the small
    // layout with at most two tabs.
    private var forSmall = false

    override fun initView() {
        shopType = intent?.getStringExtra("shopProperty") ?: ""
        forSmall = "E" != shopType
        // shopId only takes the extra when it is non-empty, so a missing or empty extra leaves the
        // initial value.
        intent.getStringExtra("shopId")?.let {
            if (it.isNotEmpty()) {
                shopId = it
            }
        }
        // create builds a new instance each time initView runs, rather than fetching one from a
        // ViewModelStore.
        viewModel = ViewModelProvider.AndroidViewModelFactory(application).create(ChangeVerifyInfoViewModel::class.java)
        // initViewPager must run before request, because the response path calls
        // adapter.notifyDataSetChanged and touches the pager's tab views.
        initViewPager()
        request()
    }

    private fun initViewPager() {

        // The pager starts with no pages, because fragments stays empty until the first response
        // reaches updateStatus.
        viewPager.adapter = adapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Restyles the tab titles for the new page, then, only in the small layout, swaps the
            // scroll view's touch listener by page.
            override fun onPageSelected(position: Int) {
                initTitle(position)
                viewPager.resetHeight(position)
                if (forSmall) {
                    if (position == 0) {
                        // Returning to the info page scrolls back to the top before installing the
                        // collapse listener again.
                        scrollview.scrollTo(0, 0)
                        scrollview.setOnTouchListener(object : View.OnTouchListener {
                            override fun onTouch(
                                v: View,
                                event: MotionEvent
                            ): Boolean {
                                //处理点击滑动，定位收起小张图片
                                val mIdcardExpandLayout =
                                    realInfoFragment?.getView()
                                        ?.findViewById<View>(com.xs.blf.R.id.smallExpandView)

                                mIdcardExpandLayout?.let {
                                    val location = intArrayOf(0, 0)
                                    mIdcardExpandLayout.getLocationOnScreen(location)
                                    // location[1] is the view's top on screen; e.g. with
                                    // heightPixels 1920 and a top at 2100 the view lies below the
                                    // screen, so it is hidden and the touch passes through.
                                    if (location[1] > resources.displayMetrics.heightPixels) {
                                        mIdcardExpandLayout.hide()
                                        return false
                                    }
                                }

                                // Returning true consumes the touch, so the scroll view does not
                                // scroll; that happens when the view can't be found or is visible,
                                // while a view that is not visible lets the scroll proceed.
                                return mIdcardExpandLayout == null || mIdcardExpandLayout.visibility == View.VISIBLE
                            }
                        })
                    } else {
                        scrollview.setOnTouchListener(object : View.OnTouchListener {
                            override fun onTouch(
                                v: View,
                                event: MotionEvent
                            ): Boolean {
                                // On pages other than the info page every touch goes to the scroll
                                // view's own handling.
                                return false
                            }
                        })
                    }
                }

            }
        })

        // Applies the first page's sizing before any page-change event arrives.
        viewPager.resetHeight(0)

        infoLayout.click {
            viewPager.currentItem = 0
        }
        linBusiness.click {
            viewPager.currentItem = 1
        }
        // In the small layout the photo fragment is the second one added, so it sits at index 1,
        // not 2.
        linPhoto.click {
            if (forSmall) {
                viewPager.currentItem = 1
            } else {
                viewPager.currentItem = 2
            }
        }

        // Page 0 starts with the info title in bold.
        initTitle(0)

        //处理点击滑动，定位收起小张图片
        if (forSmall) {
            // Same collapse listener as the one installed on page selection, set up here for the
            // first page; the company layout never installs one.
            scrollview.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(
                    v: View,
                    event: MotionEvent
                ): Boolean {
                    val mIdcardExpandLayout =
                        realInfoFragment?.getView()
                            ?.findViewById<View>(com.xs.blf.R.id.smallExpandView)

                    mIdcardExpandLayout?.let {
                        val location = intArrayOf(0, 0)
                        mIdcardExpandLayout.getLocationOnScreen(location)
                        if (location[1] > resources.displayMetrics.heightPixels) {
                            mIdcardExpandLayout.hide()
                            return false
                        }
                    }

                    return mIdcardExpandLayout == null || mIdcardExpandLayout.visibility == View.VISIBLE
                }
            })
        }
    }

    // The failure callback is empty and a null response returns early, so the screen keeps
    // whatever it showed before in both cases.
    fun request() {
        viewModel.queryVerifyDetailInfo(
            { response ->
                if (response == null) {
                    return@queryVerifyDetailInfo
                }
                // A null or empty name is shown as "".
                tv_shop_name.text = if (response.shopName.isNullOrEmpty()) "" else response.shopName
                tv_type_business_info.text = if (response.mccName.isNullOrEmpty()) "" else response.mccName
                // This visibility can be overridden later in the same callback, because
                // updateStatus hides the row again in the small layout with engage-pic support.
                if (response.settleAccountType.isNullOrBlank()) {
                    rl_settlement_account_type.hide()
                } else {
                    rl_settlement_account_type.show()
                }
                // Codes other than "1", "2" and "3", null included, show empty text.
                tv_settlement_account_type.text = when (response.settleAccountType) {
                    "1" -> "对私法人"
                    "2" -> "对私非法人"
                    "3" -> "对公账户"
                    else -> ""
                }

                if (forSmall) {
                    setTitleText("实名信息")
                    tv_city_name.text = "小微"
                    // Any of "1", "2" or "3" counts as verified; every other value, null included,
                    // maps to not verified.
                    val infoStatus =
                        if ("1" == response.isauth || "2" == response.isauth || "3" == response.isauth) {
                            RealInfoFragment.SMALL_SHIMING
                        } else {
                            RealInfoFragment.SMALL_NOT_SHIMING
                        }
                    val verifyStatus = BusinessVerifyFragment.COMPANY_IN_SHIMING
                    // picCheckStatus: "0" waiting, "1" passed, "2" refused; none yet is not opened.
                    val managePhotoStatus = when (response.picCheckStatus) {
                        "0" -> {

                            ManagePhotoFragment.COMPANY_IN_SHIMING
                        }
                        "1" -> {

                            ManagePhotoFragment.COMPANY_SHIMING
                        }
                        "2" -> {
                            ManagePhotoFragment.COMPANY_SHIMING_FAILED
                        }
                        else -> ManagePhotoFragment.COMPANY_SHIMING_NOT_FINISHED
                    }
                    updateStatus(true, infoStatus, verifyStatus, managePhotoStatus, response)
                } else {
                    setTitleText("商户信息")
                    tv_city_name.text = "企业"

                    val infoStatus =
                        if ("1" == response.isauth || "2" == response.isauth || "3" == response.isauth) {
                            RealInfoFragment.COMPANY_SHIMING
                        } else {
                            RealInfoFragment.COMPANY_SHIMING_NOT_FINISHED
                        }

                    // spotCheckStatus uses the same code scheme as picCheckStatus: "0" waiting,
                    // "1" passed, "2" refused, anything else not finished.
                    val verifyStatus = when (response.spotCheckStatus) {
                        "0" -> {

                            BusinessVerifyFragment.COMPANY_IN_SHIMING
                        }
                        "1" -> {

                            BusinessVerifyFragment.COMPANY_SHIMING
                        }
                        "2" -> {
                            BusinessVerifyFragment.COMPANY_SHIMING_FAILED
                        }
                        else -> BusinessVerifyFragment.COMPANY_SHIMING_NOT_FINISHED
                    }

                    val managePhotoStatus = when (response.picCheckStatus) {
                        "0" -> {

                            ManagePhotoFragment.COMPANY_IN_SHIMING
                        }
                        "1" -> {

                            ManagePhotoFragment.COMPANY_SHIMING
                        }
                        "2" -> {
                            ManagePhotoFragment.COMPANY_SHIMING_FAILED
                        }
                        else -> ManagePhotoFragment.COMPANY_SHIMING_NOT_FINISHED
                    }
                    updateStatus(false, infoStatus, verifyStatus, managePhotoStatus, response)
                }
            },
            {

            },
            shopId,
            shopType
        )
    }

    // Sends the revocation with the current shopId and the given type; success is called only on
    // success, and a failure does nothing.
    fun withDraw(type: String, success: () -> Unit) {
        viewModel.revocationStatus(

            {
                success()
            },
            {

            },
            shopId,
            type
        )
    }


    // The forSmall parameter shadows the field inside this method, while updateWarning reads the
    // field; request always passes a value equal to the field.
    fun updateStatus(
        forSmall: Boolean,
        infoStatus: Int,
        verifyStatus: Int,
        managePhotoStatus: Int,
        qInfo: QueryVerifyDetailInfoResponseBean
    ) {
        if (forSmall) {
            // With engage-pic support, info and photo tabs show without the business tab, and both
            // get weight 1 so they split the row evenly.
            if ("Y" == qInfo.isSupportEngagePic) {
                layout_for_company.show()
                infoLayout.show()
                linBusiness.hide()
                linPhoto.show()
                averageView(infoLayout)
                averageView(linPhoto)
                //隐藏分割线
                line1.hide()
                rl_type_business_info.hide()

                line3.hide()
                // Overrides the settlement row visibility that request set just before this call.
                rl_settlement_account_type.hide()

            } else {
                // Without engage-pic support only the info tab shows and no photo fragment is ever
                // created, so the pager holds a single page.
                layout_for_company.hide()
                infoLayout.show()
                linBusiness.hide()
                linPhoto.hide()
            }
            // Arguments and the pager reference are set once at creation; later responses reach
            // the fragment only through updateStatus.
            if (realInfoFragment == null) {
                realInfoFragment = RealInfoFragment()
                val args = Bundle()
                args.putString("shopId", shopId)
                args.putBoolean("forSmall", forSmall)
                realInfoFragment?.arguments = args
                realInfoFragment?.vp = viewPager
                fragments.add(realInfoFragment!!)
            }
            realInfoFragment?.updateStatus(infoStatus, qInfo)
            // In the small layout the info warning is never raised, whatever infoStatus is.
            infoFailed = false

            if ("Y" == qInfo.isSupportEngagePic) {
                if (managePhotoFragment == null) {
                    managePhotoFragment = ManagePhotoFragment()
                    val args = Bundle()
                    args.putString("shopId", shopId)
                    args.putBoolean("forSmall", forSmall)
                    managePhotoFragment?.arguments = args
                    managePhotoFragment?.vp = viewPager
                    fragments.add(managePhotoFragment!!)
                }
                managePhotoFragment?.updateStatus(managePhotoStatus, qInfo)
                // Reads the fragment's status field after updateStatus, not managePhotoStatus
                // directly.
                managePhotoFailed =
                    managePhotoFragment!!.status == ManagePhotoFragment.COMPANY_SHIMING_NOT_FINISHED || managePhotoFragment!!.status == ManagePhotoFragment.COMPANY_SHIMING_FAILED
            }
        } else {
            layout_for_company.show()
            infoLayout.show()
            linBusiness.show()
            linPhoto.show()

            if (realInfoFragment == null) {
                realInfoFragment = RealInfoFragment()
                val args = Bundle()
                args.putString("shopId", shopId)
                realInfoFragment?.arguments = args
                realInfoFragment?.vp = viewPager
                fragments.add(realInfoFragment!!)

            }
            realInfoFragment?.updateStatus(infoStatus, qInfo)
            // The company layout raises the info warning from the fragment's status after the
            // update.
            infoFailed = realInfoFragment!!.status == RealInfoFragment.COMPANY_SHIMING_NOT_FINISHED || realInfoFragment!!.status == RealInfoFragment.COMPANY_SHIMING_FAILED

            if (businessVerifyFragment == null) {
                businessVerifyFragment = BusinessVerifyFragment()
                val args = Bundle()
                args.putString("shopId", shopId)
                // shopName goes into the arguments only when the fragment is first created; a
                // later response with a new name does not change it.
                if (qInfo.shopName.isNullOrEmpty()) {
                    args.putString("shopName", "")
                } else {
                    args.putString("shopName", qInfo.shopName)
                }
                businessVerifyFragment?.arguments = args
                businessVerifyFragment?.vp = viewPager
                fragments.add(businessVerifyFragment!!)

            }
            businessVerifyFragment?.updateStatus(verifyStatus, qInfo)
            verifyFailed = businessVerifyFragment!!.status == BusinessVerifyFragment.COMPANY_SHIMING_NOT_FINISHED || businessVerifyFragment!!.status == BusinessVerifyFragment.COMPANY_SHIMING_FAILED

            // Unlike the small layout, the company photo fragment gets no forSmall argument.
            if (managePhotoFragment == null) {
                managePhotoFragment = ManagePhotoFragment()
                val args = Bundle()
                args.putString("shopId", shopId)
                managePhotoFragment?.arguments = args
                managePhotoFragment?.vp = viewPager
                fragments.add(managePhotoFragment!!)
            }
            managePhotoFragment?.updateStatus(managePhotoStatus, qInfo)
            managePhotoFailed = managePhotoFragment!!.status == ManagePhotoFragment.COMPANY_SHIMING_NOT_FINISHED || managePhotoFragment!!.status == ManagePhotoFragment.COMPANY_SHIMING_FAILED
        }
        // Lets the pager pick up fragments appended in this call; pages that already exist keep
        // their fragment instances.
        adapter.notifyDataSetChanged()
        updateWarning()
    }

    // The small layout always keeps the info and business markers invisible and shows only the
    // photo warning.
    private fun updateWarning() {
        if (forSmall) {
            tvInfoWarn.visibility = View.INVISIBLE
            tvBusinessWarn.visibility = View.INVISIBLE
            if (managePhotoFailed)
                tvPhotoWarn.show()
            else tvPhotoWarn.visibility = View.INVISIBLE
        } else {

            // INVISIBLE keeps each marker's space in the tab row, so the tab layout does not shift
            // when warnings change.
            if (infoFailed)
                tvInfoWarn.show()
            else tvInfoWarn.visibility = View.INVISIBLE
            if (verifyFailed)
                tvBusinessWarn.show()
            else tvBusinessWarn.visibility = View.INVISIBLE
            if (managePhotoFailed)
                tvPhotoWarn.show()
            else tvPhotoWarn.visibility = View.INVISIBLE
        }
    }

    // The cast assumes the view sits in a LinearLayout and throws otherwise; weight 1 shares the
    // row with the other weighted views.
    private fun averageView(view: View) {
        val layoutParams = view.layoutParams as LinearLayout.LayoutParams
        layoutParams.weight = 1F
        view.requestLayout()
    }

    // Bolds the selected tab's title and shows its underline, clearing the others; the page index
    // means a different tab depending on forSmall.
    private fun initTitle(page: Int = 0) {
        when (page) {
            0 -> {
                tvInfo.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tvInfo.invalidate()
                viewInfo.visibility = View.VISIBLE
                tvBusiness.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvBusiness.invalidate()
                viewBusiness.visibility = View.INVISIBLE
                tvPhoto.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvPhoto.invalidate()
                viewPhoto.visibility = View.INVISIBLE
            }
            1 -> {
                // In the small layout page 1 is the photo tab, so it takes the photo styling
                // instead.
                if (forSmall) {
                    initTitleForManagePhoto()
                    return
                }
                tvInfo.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvInfo.invalidate()
                viewInfo.visibility = View.INVISIBLE
                tvBusiness.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tvBusiness.invalidate()
                viewBusiness.visibility = View.VISIBLE
                tvPhoto.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvPhoto.invalidate()
                viewPhoto.visibility = View.INVISIBLE
            }
            // Page 2 exists only in the company layout, where the photo tab is third.
            2 -> initTitleForManagePhoto()
        }
    }

    private fun initTitleForManagePhoto() {
        tvInfo.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        tvInfo.invalidate()
        viewInfo.visibility = View.INVISIBLE
        tvBusiness.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        tvBusiness.invalidate()
        viewBusiness.visibility = View.INVISIBLE
        tvPhoto.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        tvPhoto.invalidate()
        viewPhoto.visibility = View.VISIBLE
    }

    // Created when the activity is constructed and bound to its fragment manager; getCount and
    // getItem read the shared fragments list, so a page exists only after updateStatus has
    // appended its fragment.
    val adapter: FragmentPagerAdapter =
        object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int = fragments.size
            override fun getItem(position: Int): Fragment = fragments[position]
        }
}
