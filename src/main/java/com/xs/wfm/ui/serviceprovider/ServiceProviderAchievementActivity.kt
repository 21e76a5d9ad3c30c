/*
 * Shows service-provider performance for a chosen date range: total amounts in header labels and a
 * list of per-date rows, where each row opens RecommendedIncomeActivity. The date range, date unit
 * and page number live in AchievementViewModel, and every reload goes through initData, which
 * calls queryServiceProviderPerformance and fills the adapter and labels in its callbacks. Reloads
 * come from picking a new range, pull-to-refresh or load-more, and the first two set page to 1
 * before loading. initView must run before initData, because it creates the view model that
 * initData reads.
 */
package com.xs.wfm.ui.serviceprovider

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.BallPulseFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.xs.template.base.BaseAdapter
import com.xs.template.ext.click
import com.xs.template.utils.AmountUtil
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.bean.QueryTradePaymentItem
import com.xs.wfm.ui.achievement.AchievementActivity
import com.xs.wfm.ui.achievement.AchievementViewModel
import com.xs.wfm.ui.merchant.IOnPickTimeConfirmed
import com.xs.wfm.ui.merchant.TimePickManager

import org.jetbrains.anko.startActivity

class ServiceProviderAchievementActivity: UenLoadingActivity() {

    private lateinit var viewModel: AchievementViewModel

    override fun bindLayout(): Int = R.layout.activity_service_provider_achievement

    override fun initView() {
        // Built directly from the factory's create rather than fetched through a ViewModelProvider
        // store, so this activity holds its own instance.
        viewModel = ViewModelProvider.AndroidViewModelFactory(application).create(AchievementViewModel::class.java)
        hideTitle()
        findViewById<TextView>(R.id.tv_center_common_title_v2).text = "推荐服务商"
        ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarColor(R.color.cF66954)
            .autoDarkModeEnable(true)
            .init()
        initRefresh()
        initRv()

        // The label joins the start and end values with '-', and the same format is rebuilt after
        // each pick.
        findViewById<TextView>(R.id.tv_achievement_date).text = "${viewModel.selectedDateTimeStart.value}-${viewModel.selectedDateTimeEnd.value}"

        findViewById<TextView>(R.id.tv_achievement_date).click {
            viewModel.showTimeDialog(
                this,
                object : IOnPickTimeConfirmed {
                    override fun onTimeconfirmed(startTime: String, endTime: String) {
                        // The unit is decided from startTime alone and endTime is not inspected,
                        // so any dot count other than exactly one, including zero or two, keeps
                        // the day unit.
                        var unitStartTime = AchievementActivity.DATE_UNIT_TYPE_DAY
                        // For example, a yyyy.MM value has one dot and gives the month unit, while
                        // a yyyy.MM.dd value has two dots and stays on day.
                        val dotCount = TimePickManager.countChar(startTime, '.')
                        // A single '.' means a year.month value, so the unit is a month
                        if (dotCount == 1) {
                            unitStartTime = AchievementActivity.DATE_UNIT_TYPE_MONTH
                        }
                        viewModel.selectedDateTimeStart.value = startTime
                        viewModel.selectedDateTimeEnd.value = endTime
                        viewModel.dateUnit.value = unitStartTime
                        findViewById<TextView>(R.id.tv_achievement_date).text = "${viewModel.selectedDateTimeStart.value}-${viewModel.selectedDateTimeEnd.value}"

                        // Resetting to page 1 here matches what pull-to-refresh does, so the new
                        // range is queried from its first page.
                        viewModel.page.value = 1
                        initData()
                    }
                })
        }
    }

    override fun initData() {
        super.initData()
        // On success the list and the four header amounts are updated. On error both spinners are
        // finished as failed without marking no more data, so load-more stays available for a
        // retry.
        viewModel.queryServiceProviderPerformance(
            onSuccess = {resp ->
                if (resp?.list != null) {
                    // The arguments are a 200 ms delay, success, and a no-more-data flag. A
                    // non-null list leaves load-more enabled, while a null list in the else branch
                    // marks no more data.
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_achievement).finishLoadMore(200, true, false)
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_achievement).finishRefresh(200, true, false)
                } else {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_achievement).finishLoadMore(200, true, true)
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_achievement).finishRefresh(200, true, true)
                }
                when(viewModel.page.value) {
                    // A page value of 2 replaces the whole adapter contents with
                    // viewModel.tradeProfitList. Any other page value appends only resp.list, and
                    // does nothing when that list is null.
                    2 -> {
                        adapter?.clearData()
                        adapter?.data = viewModel.tradeProfitList.value as MutableList<QueryTradePaymentItem>
                    }
                    else -> resp?.list?.let { adapter?.addData(it) }
                }

                if (adapter?.data?.isEmpty() == true) {
                    // The empty image replaces the list whenever the adapter ends up with no
                    // items, whether the response was empty or the list was cleared.
                    findViewById<ImageView>(R.id.ivEmptyData).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rv_service_provider).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.ivEmptyData).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rv_service_provider).visibility = View.VISIBLE
                }

                findViewById<TextView>(R.id.tv_current_lv_total_amount).text = "¥ ${AmountUtil.formatAmountWithComma(resp?.totalProfitAmount)}"
                findViewById<TextView>(R.id.tv_next_lv_total_amount).text = "¥ ${AmountUtil.formatAmountWithComma(resp?.totalRewardProfitAmount)}"
                findViewById<TextView>(R.id.tv_current_lv_trade_amount).text = "¥ ${AmountUtil.formatAmountWithComma(resp?.totalTradeAmount)}"
                findViewById<TextView>(R.id.tv_next_lv_trade_amount).text = "¥ ${AmountUtil.formatAmountWithComma(resp?.totalRewardTradeAmount)}"
            },
            onError = {
                findViewById<SmartRefreshLayout>(R.id.smart_refresh_achievement).finishLoadMore(200, false, false)
                findViewById<SmartRefreshLayout>(R.id.smart_refresh_achievement).finishRefresh(200, false, false)
            }
        )
    }

    private fun initRv() {
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_service_provider).layoutManager = linearLayoutManager
        // The adapter property is set by its initializer during construction, so it already exists
        // when initView calls this.
        findViewById<RecyclerView>(R.id.rv_service_provider).adapter = adapter
    }

    /**
     * Each row shows its tradeDate and four amounts, each formatted with thousands separators and
     * prefixed with ¥.
     */
    private val adapter = object : BaseAdapter<QueryTradePaymentItem>() {
        override fun getLayoutId(viewType: Int): Int = R.layout.item_service_provider

        override fun onBindViewHolderImpl(
            holder: BaseViewHolder,
            position: Int,
            t: QueryTradePaymentItem
        ) {
            holder.getView<TextView>(com.xs.blf.R.id.tv_date)?.text = t.tradeDate
            holder.getView<TextView>(R.id.tv_current_lv_amount)?.text = "¥ ${AmountUtil.formatAmountWithComma(t.tradeAmount)}"
            holder.getView<TextView>(R.id.tv_next_lv_amount)?.text = "¥ ${AmountUtil.formatAmountWithComma(t.rewardTradeAmount)}"
            holder.getView<TextView>(R.id.tv_current_lv_income)?.text = "¥ ${AmountUtil.formatAmountWithComma(t.profitAmount)}"
            holder.getView<TextView>(R.id.tv_next_lv_income)?.text = "¥ ${AmountUtil.formatAmountWithComma(t.rewardProfitAmount)}"

            // The lambda captures this bind's item, so the opened page receives that row's
            // tradeDate and orgId as the date and org_id extras.
            holder.getView<View>(R.id.v_click1)?.click {
                startActivity<RecommendedIncomeActivity>(
                    RecommendedIncomeActivity.PAGE_TYPE to RecommendedIncomeActivity.PAGE_CURRENT,
                    "date" to t.tradeDate,
                    "org_id" to t.orgId
                )
            }
            // This opens the same activity as v_click1 with the same extras; only the page type
            // differs, PAGE_NEXT instead of PAGE_CURRENT.
            holder.getView<View>(R.id.v_click2)?.click {
                startActivity<RecommendedIncomeActivity>(
                    RecommendedIncomeActivity.PAGE_TYPE to RecommendedIncomeActivity.PAGE_NEXT,
                    "date" to t.tradeDate,
                    "org_id" to t.orgId
                )
            }
        }

    }

    /**
     * 初始化刷新
     */
    private fun initRefresh() {
        val smartRefresh = findViewById<SmartRefreshLayout>(R.id.smart_refresh_achievement)
        smartRefresh.setRefreshHeader(ClassicsHeader(this))
        smartRefresh.setRefreshFooter(BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale))
        smartRefresh.setOnRefreshListener {
            // A refresh always restarts from page 1 before reloading.
            viewModel.page.value = 1
            initData()
        }
        // Load-more leaves page untouched, so the page it fetches is whatever value the view model
        // currently holds.
        smartRefresh.setOnLoadMoreListener {
            initData()
        }
    }
}
