/*
 * Shows one of four merchant statistics (trade amount, trade count, new merchants, device binds)
 * in an expandable list, chosen by an int intent extra. initView sets the title and visible header
 * for that kind, creates the view model and adapter, and requests page 1. Load-more and the date
 * picker both read the current range back out of the tv_date text. request fills the header totals
 * on page 1 and replaces or appends adapter rows. Group clicks fetch a per-date summary once,
 * caching it in the adapter before expanding, and a new date range clears all state and restarts
 * at page 1.
 */
package com.xs.wfm.ui.merchant

import android.view.View
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.xs.template.ext.click
import com.xs.template.ext.hide
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.util.isSalesmanRole
import com.xs.wfm.widget.BottomDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class MerchantDataAnalysisActivity : UenLoadingActivity(), IQueryBillDetail, IOnPickTimeConfirmed {

    companion object {
        /**
         * Intent extra read in initView; a missing extra falls back to 0, the trade-amount view.
         */
        const val KEY_TYPE = "type"
    }

    /// 0-交易总金额 1-笔数 2-用户数 3-绑定
    private var type = 0

    /**
     * Both lateinit fields are assigned in initView before the first request, so request and the
     * callbacks must not run earlier.
     */
    private lateinit var adapter: ExpandableListviewAdapter
    private lateinit var viewModel: ExpandableSortViewModel

    override fun bindLayout() = R.layout.layout_expandable_sort

    override fun initView() {
        // A value outside 0..3 matches no branch: headers keep their layout visibility and request
        // sends no query.
        type = intent.getIntExtra(KEY_TYPE, 0)

        when (type) {
            0 -> {
                setTitleText("交易额")
                findViewById<TextView>(R.id.tv_total_money).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_jiaoyi_num).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.zhishuyonghu_layout).visibility = View.GONE
                findViewById<TextView>(R.id.tv_bind_num).visibility = View.GONE
            }

            1 -> {
                setTitleText("交易笔数")
                findViewById<TextView>(R.id.tv_total_money).visibility = View.GONE
                findViewById<TextView>(R.id.tv_jiaoyi_num).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.zhishuyonghu_layout).visibility = View.GONE
                findViewById<TextView>(R.id.tv_bind_num).visibility = View.GONE
            }

            2 -> {
                setTitleText("商户新增")
                findViewById<TextView>(R.id.tv_total_money).visibility = View.GONE
                findViewById<TextView>(R.id.tv_jiaoyi_num).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.zhishuyonghu_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_bind_num).visibility = View.GONE
                if (isSalesmanRole()) {
                    //只有业务员才需要隐藏团队
                    findViewById<TextView>(R.id.tv_tuandui).hide()
                }
            }

            3 -> {
                setTitleText("终端绑定次数")
                findViewById<TextView>(R.id.tv_total_money).visibility = View.GONE
                findViewById<TextView>(R.id.tv_jiaoyi_num).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.zhishuyonghu_layout).visibility = View.GONE
                findViewById<TextView>(R.id.tv_bind_num).visibility = View.VISIBLE
            }
        }

        // Load-more starts disabled and is only switched on by a callback whose page returned
        // rows.
        findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableLoadMore(false)

        // Calling create on the factory builds a new instance directly instead of fetching one
        // from the activity's ViewModelStore.
        viewModel = ViewModelProvider.AndroidViewModelFactory(application).create(
            ExpandableSortViewModel::class.java
        )
        adapter = ExpandableListviewAdapter(this, this)
        findViewById<ExpandableListView>(R.id.list).setAdapter(adapter)
        // expandGroupMap mirrors the list's expanded groups so the adapter can draw group views by
        // state; notifyDataSetChanged redraws them.
        findViewById<ExpandableListView>(R.id.list)
            .setOnGroupExpandListener { position: Int ->
                adapter.expandGroupMap[position] = true
                adapter.notifyDataSetChanged()
            }
        findViewById<ExpandableListView>(R.id.list)
            .setOnGroupCollapseListener { position: Int ->
                adapter.expandGroupMap[position] = false
                adapter.notifyDataSetChanged()
            }
        // With no times given, request uses its defaults (91 days ago to yesterday), and the
        // page-1 branch writes that range into tv_date.
        request(page)

        findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnLoadMoreListener {
            //特殊处理：修改时间后，从第一页分页加载更多仍然使用修改后的开始、结束时间
            val dateRangeText =
                findViewById<TextView>(R.id.tv_date).text.toString().split("-")
            // page is bumped before the request; each failure callback decrements it so the next
            // load-more retries the same page.
            page++
            request(page, dateRangeText[0], dateRangeText[1])
        }

        findViewById<LinearLayout>(R.id.tv_date_layout).click {
            val dateRangeText =
                findViewById<TextView>(R.id.tv_date).text.toString().split("-")
            // The current range seeds the dialog; a confirmed choice comes back through
            // onTimeconfirmed.
            viewModel.showTimeDialog(
                this@MerchantDataAnalysisActivity,
                this@MerchantDataAnalysisActivity,
                dateRangeText[0],
                dateRangeText[1]
            )
        }
    }

    /**
     *  request
     *
     *  @param pageToRequest page
     *  @param startTime 开始时间，为空时取91天前
     *  @param endTime 结束时间，为空时取昨天
     */
    private fun request(pageToRequest: Int, startTime: String? = null, endTime: String? = null) {
        // Defaults are recomputed on every call, formatted yyyy-MM-dd by getDate.
        val currentTime = Calendar.getInstance()
        currentTime.add(Calendar.DAY_OF_YEAR, -91)
        val defaultStart = getDate(currentTime.timeInMillis)
        val yesterdayTime = Calendar.getInstance()
        yesterdayTime.add(Calendar.DAY_OF_YEAR, -1)
        val defaultEnd = getDate(yesterdayTime.timeInMillis)
        val start = if (startTime.isNullOrEmpty()) {
            defaultStart
        } else {
            // Incoming dot form is turned into hyphen form, e.g. "yyyy.MM" becomes "yyyy-MM".
            startTime.replace(".", "-")
        }
        // The unit comes from the start value only: one hyphen ("yyyy-MM") means month, two
        // ("yyyy-MM-dd") means day.
        val dateUnit = if (TimePickManager.countChar(start, '-') == 1) {
            "month"
        } else {
            "day"
        }
        val end =
            if (endTime.isNullOrEmpty()) defaultEnd else endTime.replace(".", "-")

        // The callbacks test the page field, not pageToRequest; they agree because every caller
        // passes page.
        if (type == 0) {
            viewModel.queryPayeeBill({ bean ->
                bean?.let {
                    // Page 1 replaces the adapter's rows and sets the header total; later pages
                    // append.
                    if (page == 1) {
                        findViewById<TextView>(R.id.tv_total_money).text =
                            "总计 ${bean.totalAmount}"
                        adapter.setPayeeBills(bean.list)
                    } else {
                        adapter.appendPayeeBills(bean.list)
                    }
                }

                findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
                // A null bean or an empty list turns load-more off, which ends paging for this
                // range.
                if (bean?.list.isNullOrEmpty()) {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableLoadMore(
                        false
                    )
                } else {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableLoadMore(
                        true
                    )
                }
                // Called after both success and failure so the empty image tracks the adapter's
                // current group count.
                showOrHideEmptyIv()
            }, {
                findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
                page--
                showOrHideEmptyIv()
            }, start, end, dateUnit, pageToRequest
            )
        } else if (type == 1) {
            // The argument order differs between these view model calls. Here dateUnit comes
            // before start and end, unlike types 0 and 2.
            viewModel.queryTransNum({ bean ->
                bean?.let {
                    if (page == 1) {
                        // A null or empty total is shown as 0 rather than as blank text.
                        if (bean.totalNumber.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tv_jiaoyi_num).text =
                                "交易(笔) 0"
                        } else {
                            findViewById<TextView>(R.id.tv_jiaoyi_num).text =
                                "交易(笔) ${bean.totalNumber}"
                        }
                        adapter.setTransNums(bean.pageData?.rows)
                    } else {
                        adapter.appendTransNums(bean.pageData?.rows)
                    }
                }
                findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
                if (bean?.pageData?.rows.isNullOrEmpty()) {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableLoadMore(false)
                } else {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableLoadMore(true)
                }
                showOrHideEmptyIv()
            }, {
                findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
                page--
                showOrHideEmptyIv()
            }, dateUnit, start, end, pageToRequest)
        } else if (type == 2) {
            viewModel.queryPageData(
                { bean ->
                    bean?.let {
                        if (page == 1) {
                            findViewById<TextView>(R.id.tv_zhishuyonghu).text =
                                "直属用户 ${bean.ownCount}"
                            findViewById<TextView>(R.id.tv_tuandui).text =
                                "团队 ${bean.teamCount}"
                            findViewById<TextView>(R.id.tv_zongji).text =
                                "总计 ${bean.total}"
                            adapter.setNewMerchants(bean.merchantRegisterList)
                        } else {
                            adapter.appendNewMerchants(bean.merchantRegisterList)
                        }
                    }
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
                    if (bean?.merchantRegisterList.isNullOrEmpty()) {
                        findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableLoadMore(
                            false
                        )
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableLoadMore(
                            true
                        )
                    }
                    showOrHideEmptyIv()
                },
                {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
                    page--
                    showOrHideEmptyIv()
                },
                start, end, dateUnit, pageToRequest
            )
        } else if (type == 3) {
            viewModel.selectDeviceBind({ bean ->
                if (bean != null && bean.data != null) {
                    if (page == 1) {
                        if (bean.totalNumber.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tv_bind_num).text =
                                "总计 0"
                        } else {
                            findViewById<TextView>(R.id.tv_bind_num).text =
                                "总计 ${bean.totalNumber}"
                        }
                        adapter.setDeviceBinds(bean.data?.rows)
                    } else {
                        adapter.appendDeviceBinds(bean.data?.rows)
                    }
                }
                findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
                if (bean?.data?.rows.isNullOrEmpty()) {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableLoadMore(false)
                } else {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).setEnableLoadMore(true)
                }
                showOrHideEmptyIv()
            }, {
                findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
                page--
                showOrHideEmptyIv()
            }, dateUnit, start, end, pageToRequest)
        }

        // Only a first-page request rewrites tv_date. Defaults are shown with hyphens turned into
        // dots. When both times are supplied they are shown exactly as passed, so later splits on
        // "-" still work.
        if (pageToRequest == 1) {
            findViewById<TextView>(R.id.tv_date).text =
                "${start.replace("-", ".")}-${end.replace("-", ".")}"
            if (!startTime.isNullOrEmpty() && !endTime.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_date).text = "$startTime-$endTime"
            }
        }
    }

    /**
     * Swaps the list container for the empty image when the adapter has no groups.
     */
    private fun showOrHideEmptyIv() {
        if (adapter.groupCount == 0) {
            findViewById<SmartRefreshLayout>(R.id.smart_refresh).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
        } else {
            findViewById<SmartRefreshLayout>(R.id.smart_refresh).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_empty).visibility = View.GONE
        }
    }

    /**
     * A new SimpleDateFormat on each call, using the default locale and time zone.
     */
    private fun getDate(time: Long): String {
        val d = Date(time)
        val sf = SimpleDateFormat("yyyy-MM-dd")
        return sf.format(d)
    }

    /**
     * Fetches per-channel totals for one trade date and shows them in a bottom dialog; the empty
     * failure callback means nothing is shown when the query fails.
     */
    override fun queryBillDetail(dateUnit: String, tradeDate: String, type: String) {
        viewModel.queryBillDetail({ bean ->
            val dialog = BottomDialog(
                this@MerchantDataAnalysisActivity,
                R.layout.layout_expandable_sort_dialog,
                R.style.shwoBottonDialog
            )
            dialog.handle { bottomDialog, view ->
                view.findViewById<ImageView>(R.id.ic_close).setOnClickListener {
                    dialog.dismiss()
                }
                val xsTV = view.findViewById<TextView>(R.id.tv_xs)
                val wexinTV = view.findViewById<TextView>(R.id.tv_wechat)
                val aliTV = view.findViewById<TextView>(R.id.tv_alipay)
                val yunTV = view.findViewById<TextView>(R.id.tv_yun)
                // The title view id comes from the com.xs.blf R class, not this module's.
                val titleTV = view.findViewById<TextView>(com.xs.blf.R.id.tv_title)

                // A null bean leaves the four amount views with their layout text.
                bean?.let {
                    xsTV.text = bean.wfbTotalAmount
                    wexinTV.text = bean.wxTotalAmount
                    aliTV.text = bean.alpTotalAmount
                    yunTV.text = bean.ysfTotalAmount
                }

                // This type is the string parameter, which shadows the int field; only "2" changes
                // the title.
                if ("2" == type) {
                    titleTV.text = "团队交易额详情"
                }
            }
            dialog.show()
        }, {
        }, dateUnit, tradeDate, type)
    }

    /**
     * Exposes the int kind read from the intent.
     */
    override val uiType: Int get() {
        return type
    }

    /**
     * Collapses an expanded group. Otherwise it expands at once if a summary is cached for that
     * position, or fetches it first.
     */
    override fun onGroupClicked(position: Int, tradeDate: String) {
        if (findViewById<ExpandableListView>(R.id.list).isGroupExpanded(position)) {
            findViewById<ExpandableListView>(R.id.list).collapseGroup(position)
        } else {
            val receivedData = adapter.receivedDataMap[position]
            if (receivedData != null) {
                findViewById<ExpandableListView>(R.id.list).expandGroup(position)
            } else {
                // One dot in tradeDate ("yyyy.MM") means a month row; anything else is treated as
                // a day.
                val dateUnit = if (TimePickManager.countChar(tradeDate, '.') == 1) {
                    "month"
                } else {
                    "day"
                }

                viewModel.getDayOrMonthTotal({ bean ->
                    adapter.receivedDataMap[position] = bean
                    findViewById<ExpandableListView>(R.id.list).expandGroup(position)
                    adapter.notifyDataSetChanged()
                }, {
                }, dateUnit, tradeDate)
            }
        }
    }

    override fun onTimeconfirmed(startTime: String, endTime: String) {
        // Set before request so the load-more handler and date dialog read the new range even if
        // the first page fails.
        findViewById<TextView>(R.id.tv_date).text = "$startTime-$endTime"

        // Every kind's header is zeroed, since any of them may be the one visible.
        findViewById<TextView>(R.id.tv_total_money).text = "总计 ¥0"
        findViewById<TextView>(R.id.tv_jiaoyi_num).text = "交易(笔) 0"
        findViewById<TextView>(R.id.tv_zhishuyonghu).text = "直属用户 0"
        findViewById<TextView>(R.id.tv_tuandui).text = "团队 0"
        findViewById<TextView>(R.id.tv_zongji).text = "总计 0"
        findViewById<TextView>(R.id.tv_bind_num).text = "总计 0"

        adapter.setPayeeBills(null)
        adapter.setTransNums(null)
        adapter.setNewMerchants(null)
        adapter.setDeviceBinds(null)
        // Cached expansions and summaries are keyed by position and would point at old rows, so
        // both maps are cleared.
        adapter.expandGroupMap.clear()
        adapter.receivedDataMap.clear()

        adapter.notifyDataSetChanged()
        // Resetting page makes the callbacks take the page-1 branch, which replaces rows and
        // refreshes the header totals.
        page = 1
        request(page, startTime, endTime)
    }

    /**
     * Declared last, but it is initialized at construction, before initView reads it.
     */
    private var page = 1
}
