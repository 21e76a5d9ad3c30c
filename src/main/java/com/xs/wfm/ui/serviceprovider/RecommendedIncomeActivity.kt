/*
 * Shows income or performance totals for one organization and date as a list of groups, each with
 * its own nested list of rows per payment channel. initView reads the page type, org id and date
 * from the launching intent. It turns the page type into a title and a request code and sets the
 * view model's date unit. initData sends org id, code and date to queryPerformanceDetailList, and
 * its callback switches between the empty image and the list before handing the result to the
 * outer adapter. The outer adapter reads the pageType field while binding, so pageType must be set
 * before any data is bound.
 */
package com.xs.wfm.ui.serviceprovider

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xs.template.base.BaseAdapter
import com.xs.template.utils.AmountUtil
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.bean.QueryPerformanceDetailListItem
import com.xs.wfm.bean.QueryPerformanceDetailListResponse
import com.xs.wfm.ui.achievement.AchievementViewModel

class RecommendedIncomeActivity : UenLoadingActivity() {
    /**
     * PAGE_CURRENT to PAGE_DIRECT are the values expected under the PAGE_TYPE extra, and ORG_ID
     * and DATE are the keys of the other two extras read in initView.
     */
    companion object{
        const val PAGE_TYPE = "page_type"
        const val PAGE_CURRENT = 0
        const val PAGE_NEXT = 1
        const val PAGE_TEAM = 2
        const val PAGE_DIRECT = 3

        const val ORG_ID = "org_id"
        const val DATE = "date"
    }
    private lateinit var viewModel: AchievementViewModel
    private var type = ""
    /**
     * Holds -1 until initView reads the intent, and the outer row binding compares it with
     * PAGE_DIRECT.
     */
    private var pageType = -1
    private var orgId = ""
    private var date = ""
    /**
     * Outer list adapter: initRv attaches it to rv_income and the initData callback fills it.
     */
    private val adapter = object : BaseAdapter<QueryPerformanceDetailListResponse>(){
        override fun onBindViewHolderImpl(
            holder: BaseAdapter.BaseViewHolder,
            position: Int,
            t: QueryPerformanceDetailListResponse
        ) {
            // Direct-merchant pages title a group by its first nested item's shop name and number,
            // for example "A（001）", and show a blank title when that list is null or empty. The
            // other page types use the group's own org name and number.
            if (pageType == PAGE_DIRECT){
                val shopTitle = holder.getView<TextView>(R.id.tv_name_income)
                if(!t.list.isNullOrEmpty()){
                    shopTitle?.text = "${t.list?.get(0)?.shopName}（${t.list?.get(0)?.shopNo}）"
                }else{
                    shopTitle?.text = ""
                }
            }else{
                val shopTitle = holder.getView<TextView>(R.id.tv_name_income)
                shopTitle?.text = "${t.orgName}（${t.orgNo}）"
            }

            val tradeAmount = holder.getView<TextView>(R.id.tv_trade_amount)
            tradeAmount?.text = "交易额：¥${AmountUtil.formatAmountWithComma(t.totalTradeAmout)}"
            val tvProfit = holder.getView<TextView>(R.id.tv_income_amount)
            tvProfit?.text = "收益：¥${AmountUtil.formatAmountWithComma(t.totalProfitAmount)}"
            val rvItem = holder.getView<RecyclerView>(com.xs.blf.R.id.rv_income)
            // A new layout manager and inner adapter are made on every bind, so a recycled row
            // gets fresh nested state for its current group.
            val layoutManager = LinearLayoutManager(context)
            rvItem?.layoutManager = layoutManager
            val itemAdapter = object : BaseAdapter<QueryPerformanceDetailListItem>(){
                override fun getLayoutId(viewType: Int) = R.layout.item_income_item
                override fun onBindViewHolderImpl(
                    holder: BaseViewHolder,
                    position: Int,
                    t: QueryPerformanceDetailListItem
                ) {
                    val ivPayType = holder.getView<ImageView>(R.id.iv_icon_income)
                    val tvPayType = holder.getView<TextView>(R.id.tv_name_income)
                    tvPayType?.text = t.tradeFeeType
                    val tvTradeAmount = holder.getView<TextView>(R.id.tv_trade_amount_income)
                    tvTradeAmount?.text = "¥${AmountUtil.formatAmountWithComma(t.tradeAmount)}"
                    val tvIncome = holder.getView<TextView>(R.id.tv_profit_income)
                    tvIncome?.text = "¥${AmountUtil.formatAmountWithComma(t.profitAmount)}"
                    // Only these four exact channel labels set an icon, and any other label leaves
                    // the ImageView untouched.
                    when(t.tradeFeeType){
                        "支付宝"-> ivPayType?.setImageResource(R.drawable.ic_ali_income)
                        "微信支付"->ivPayType?.setImageResource(R.drawable.ic_wx)
                        "新闪支付"->ivPayType?.setImageResource(R.drawable.ic_xs_income)
                        "云闪付"->ivPayType?.setImageResource(R.drawable.ic_ysf_income)
                    }
                }
            }
            rvItem?.adapter = itemAdapter
            itemAdapter.setData(t.list)
        }
        override fun getLayoutId(viewType: Int)= R.layout.item_income
    }

    override fun bindLayout() = R.layout.activity_recommended_income

    override fun initView() {
        // The factory's create builds the view model directly instead of going through a
        // ViewModelProvider store, so each creation of the activity gets a new instance.
        val factory = ViewModelProvider.AndroidViewModelFactory(application)
        viewModel = factory.create(AchievementViewModel::class.java)
        // A missing extra falls back to PAGE_CURRENT, which gives code "3".
        pageType = intent.getIntExtra(PAGE_TYPE, PAGE_CURRENT)
        // Maps the page type to the request code sent with the query: current 3, next 4, team 2,
        // direct 1. Unknown values get the direct title and code.
        type = when(pageType){
            PAGE_CURRENT -> {
                setTitleText("本级推荐收益")
                "3"
            }
            PAGE_NEXT -> {
                setTitleText("下级推荐收益")
                "4"
            }
            PAGE_TEAM -> {
                setTitleText("团队业绩")
                "2"
            }
            PAGE_DIRECT -> {
                setTitleText("直属商户业绩")
                "1"
            }
            else ->{
                setTitleText("直属商户业绩")
                "1"
            }
        }
        // Missing extras become empty strings and are sent to the query as they are.
        orgId = intent.getStringExtra(ORG_ID) ?: ""
        date = intent.getStringExtra(DATE) ?: ""
        // A month row ("yyyy.MM" or "yyyy-MM") is queried by month, a day row by day.
        viewModel.dateUnit.value = if (date.count { it == '.' || it == '-' } == 1) "month" else "day"
        initRv()
        // The list starts hidden behind the empty image until the query callback decides which one
        // to show.
        findViewById<RecyclerView>(R.id.rv_income).visibility=View.GONE
        findViewById<ImageView>(R.id.ivEmptyData).visibility = View.VISIBLE
    }

    override fun initData() {
        super.initData()
        // A null or empty result keeps the empty image showing, and otherwise the list is shown.
        // In both cases the result is passed to the adapter.
        viewModel.queryPerformanceDetailList(orgId, type, date){
            if (it.isNullOrEmpty()){
                findViewById<ImageView>(R.id.ivEmptyData).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rv_income).visibility=View.GONE
            }else{
                findViewById<ImageView>(R.id.ivEmptyData).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rv_income).visibility=View.VISIBLE
            }
            adapter.setData(it)
        }
    }

    private fun initRv() {
        // Gives rv_income a vertical linear layout and the outer adapter. initView calls this
        // before the list is made visible.
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_income).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_income).adapter = adapter
    }

}
