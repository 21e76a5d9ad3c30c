/*
 * Shows the agent's bill records month by month, with one header per month and a row per trade
 * inside it, fetched page by page through BillViewModel. Every new query goes through requestBill,
 * and the filters it sends are the billMonth and tradeType fields. A filter change, a
 * pull-to-refresh or a month pick calls resetData before requesting page PAGE, so the new first
 * page replaces the list. When a first page comes back empty or fails, the ll_bill_empty block
 * shows a zero-total header for the month in force, and tapping that month opens the same picker.
 */
package com.xs.wfm.ui.bill

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.xs.template.base.BaseAdapter
import com.xs.template.ext.click
import com.xs.template.ext.hide
import com.xs.template.ext.inflate
import com.xs.template.ext.show
import com.xs.template.ext.showImage
import com.xs.template.ext.takeColor
import com.xs.template.utils.DateUtils
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.bean.AgentBillBean
import com.xs.wfm.bean.AgentBillRequest
import com.xs.wfm.bean.BillTradingTypeBean
import com.xs.wfm.widget.BottomDialog
import kotlinx.android.synthetic.main.activity_bill.*
import java.util.Calendar
import java.util.Date

class BillActivity : UenLoadingActivity() {

    private lateinit var billModel: BillViewModel
    /**
     * Month of the last bound bill item, or null after resetData; load-more only runs while this
     * is set, meaning at least one item has been bound since the last reset.
     */
    var flagCurrentMonth: String? = null
    /**
     * Month filter as "yyyy-MM"; null means no month is sent and the empty header falls back to
     * the current month.
     */
    var billMonth: String? = null
    /**
     * Trade type code sent with each request; null means all types.
     */
    var tradeType: String? = null
    var pvCustomTime: TimePickerView? = null
    /**
     * The codes here match the ones the bill adapter maps to icons and names; the first entry
     * starts selected and carries a null code, so choosing it clears the type filter.
     */
    val tradingTypeList = arrayListOf(
        BillTradingTypeBean("全部交易", true, null),
        BillTradingTypeBean("交易分润", false, "81"),
        BillTradingTypeBean("活动收益", false, "03"),
        BillTradingTypeBean("提现", false, "04"),
        BillTradingTypeBean("推荐奖励", false, "02"),
    )


    /**
     * Highest page whose items are in the list; it moves forward only on a non-empty load-more.
     */
    var loadedPage = PAGE

    override fun bindLayout() = R.layout.activity_bill

    override fun initView() {
        setTitleText("我的账单")
        billModel = ViewModelProvider.AndroidViewModelFactory(application).create(BillViewModel::class.java)
        // Fills the empty-state header before the first response arrives.
        emptyLayout()
        rv_bill.apply {
            layoutManager = LinearLayoutManager(this@BillActivity)
            adapter = adapterBill
        }
        requestBill(loadedPage)
        tv_all_type.click {
            tradingTypeDialog()
        }
        smart_refresh.setOnRefreshListener {
            resetData()
            // Refresh drops the month filter but keeps the chosen trade type.
            billMonth = null
            requestBill(loadedPage)
        }
        smart_refresh.setOnLoadMoreListener {
            // With nothing bound yet there is no page to follow, so the spinner is closed without
            // a request.
            if (flagCurrentMonth.isNullOrBlank()) {
                it.finishLoadMore()
            } else {
                requestBill(loadedPage + 1)
            }
        }
    }

    fun requestBill(page: Int) {
        // Both callbacks first close whichever spinner matches the page (refresh for page PAGE,
        // load-more otherwise), then set the empty block; a failed load-more leaves the list as it
        // is.
        billModel.queryAgentBillList(AgentBillRequest(page.toString(), ROWS.toString(), billMonth, tradeType), { list ->
            if (page == PAGE) {
                smart_refresh?.finishRefresh()
                if (list.isNullOrEmpty()) {
                    // Rewrites the empty header so it names the month actually queried.
                    emptyLayout()
                    ll_bill_empty.visibility = View.VISIBLE
                } else {
                    ll_bill_empty.visibility = View.GONE
                }
            } else {
                smart_refresh?.finishLoadMore()
                ll_bill_empty.visibility = View.GONE
            }
            // Page 1 replaces the list. loadedPage only moves forward when a later page brings
            // items, so an empty or failed load-more asks for the same page again next time.
            if (page == PAGE) {
                adapterBill.setData(list)
            } else {
                if (!list.isNullOrEmpty()) {
                    loadedPage = page
                    adapterBill.addData(list)
                }
            }
        }, { _ ->
            if (page == PAGE) {
                smart_refresh?.finishRefresh(false)
                // A failed first page shows the same zero-total header as an empty one.
                emptyLayout()
                ll_bill_empty.visibility = View.VISIBLE
            } else {
                smart_refresh?.finishLoadMore(false)
                ll_bill_empty.visibility = View.GONE
            }
        })
    }

    private fun tradingTypeDialog() {
        BottomDialog(this, R.layout.dialog_trading_type).handle { dialog, rootView ->
            rootView.findViewById<RecyclerView>(R.id.rv_trading_type).apply {
                // Trade types are laid out three per row.
                layoutManager = GridLayoutManager(this@BillActivity, 3)
                val adapter = object : BaseAdapter<BillTradingTypeBean>() {

                    override fun getLayoutId(viewType: Int) = R.layout.item_trading_type
                    override fun onBindViewHolderImpl(holder: BaseViewHolder, position: Int, t: BillTradingTypeBean) {
                        holder.getView<TextView>(R.id.tv_trading_name)?.text = t.typeName
                        holder.getView<TextView>(R.id.tv_trading_name)?.isSelected = t.isSelected

                        holder.itemView.click {
                            dialog.dismiss()
                            // Keeps a single selection: every entry is cleared, then the tapped
                            // one is marked.
                            tradingTypeList.forEach {
                                it.isSelected = false
                            }
                            t.isSelected = true
                            tv_all_type.text = t.typeName
                            // resetData sets loadedPage back to PAGE, so the request below fetches
                            // the first page for the new type with the month filter cleared.
                            resetData()
                            billMonth = null
                            tradeType = t.tradeType
                            requestBill(loadedPage)
                        }
                    }
                }
                this.adapter = adapter
                adapter.setData(tradingTypeList)
            }
        }.show()
    }

    fun selectDateDialog() {
        val selectedDate = Calendar.getInstance()
        // Opens the picker on the month currently filtered, otherwise on today.
        if (!billMonth.isNullOrBlank()) {
            selectedDate.time = DateUtils.string2Date(billMonth,"yyyy-MM")
        }


        val startDate = Calendar.getInstance()
        // Selectable range runs from five months back up to the current month.
        startDate.add(Calendar.MONTH, -5)

        val endDate = Calendar.getInstance()

        pvCustomTime = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            resetData()
            billMonth = DateUtils.date2String(date, "yyyy-MM")
            requestBill(loadedPage)
        }).setLayoutRes(R.layout.pickerview_custom_time, CustomListener { v -> //自定义布局中的控件初始化及事件处理
            v.findViewById<TextView>(R.id.tv_bill_cancel).click {
                pvCustomTime?.dismiss()
            }
            v.findViewById<TextView>(R.id.tv_bill_confirm).click {
                // Confirm passes the wheel's date out through returnData before the picker closes.
                pvCustomTime?.returnData()
                pvCustomTime?.dismiss()
            }
        }).setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setType(booleanArrayOf(true, true, false, false, false, false))
            .setLabel("年", "月", "日", "时", "分", "秒")
            .setTextXOffset(0, 0, 0, 40, 0, -40)
            .setTextColorOut(takeColor(R.color.c999999))
            .setTextColorCenter(takeColor(R.color.c404040))
            .isAlphaGradient(true)
            .build()
        pvCustomTime?.show()
    }

    /**
     * Each bound item hides its month header when its month equals that of the item before it in
     * the list (a month continued on the next page). flagCurrentMonth holds the month last bound.
     */
    private val adapterBill: BaseAdapter<AgentBillBean> = object : BaseAdapter<AgentBillBean>() {
        override fun onBindViewHolderImpl(holder: BaseViewHolder, position: Int, t: AgentBillBean) {
            // Header is shown first because a recycled holder may still have it hidden from an
            // earlier item.
            holder.getView<LinearLayout>(R.id.ll_bill_month)?.show()
            if (position > 0 && data[position - 1].billMonth == t.billMonth) {
                holder.getView<LinearLayout>(R.id.ll_bill_month)?.hide()
            }
            // Also serves as the load-more gate in initView.
            flagCurrentMonth = t.billMonth
            holder.getView<TextView>(R.id.tv_month)?.text = t.billMonth
            holder.getView<TextView>(R.id.tv_out_money)?.text = "支出 ${t.expenditure}"
            holder.getView<TextView>(R.id.tv_input_money)?.text = "收入 ${t.income}"
            holder.getView<TextView>(R.id.tv_month)?.click {
                selectDateDialog()
            }

            // Day rows are rebuilt on every bind, so rows left from a recycled holder are removed
            // first.
            holder.getView<LinearLayout>(R.id.ll_fill_day)?.removeAllViews()
            t.agentBillList?.forEach { dayBill ->
                inflate(R.layout.item_bill_day).apply {
                    findViewById<TextView>(R.id.tv_time).text = dayBill.tradeTime
                    findViewById<TextView>(R.id.tv_right_money).text = dayBill.tradeAmount
                    // A direction of "1" is drawn in the highlight colour; any other value, null
                    // included, uses the normal text colour.
                    findViewById<TextView>(R.id.tv_right_money).setTextColor(
                        if (dayBill.direction == "1") takeColor(R.color.cF2564B) else takeColor(R.color.c404040)
                    )
                    // Codes not in the list, such as a new type, fall back to the launcher logo.
                    findViewById<ImageView>(R.id.iv_icon).showImage(
                        when (dayBill.tradeType) {
                            "81" -> R.drawable.bill_trading_fenrun
                            "02" -> R.drawable.bill_referral_bonuses
                            "03" -> R.drawable.bill_activity_returns
                            "04" -> R.drawable.bill_withdrawal
                            else -> R.mipmap.ic_launcher_logo
                        }
                    )
                    findViewById<TextView>(R.id.tv_type_name).apply {
                        // An unknown code is shown as the raw code itself.
                        text = when (dayBill.tradeType) {
                            "81" -> "交易分润"
                            "02" -> "推荐奖励"
                            "03" -> "活动收益"
                            "04" -> "提现"
                            else -> dayBill.tradeType
                        }
                    }
                }.also { view ->
                    holder.getView<LinearLayout>(R.id.ll_fill_day)?.addView(view)
                }
            }
        }

        override fun getLayoutId(viewType: Int) = R.layout.item_bill

    }

    /**
     * Must run before a new first-page query: it empties the adapter, puts paging back to PAGE and
     * clears the load-more gate.
     */
    fun resetData() {
        adapterBill.clearData()
        loadedPage = PAGE
        flagCurrentMonth = null
    }


    /**
     * Uses billMonth when set, else the current month, and always shows zero totals; the month
     * text opens the picker just as it does in the list.
     */
    private fun emptyLayout() {
        val date = if (billMonth.isNullOrBlank()) {
            DateUtils.date2String(Date(), "yyyy-MM")
        } else {
            billMonth ?: ""
        }
        val dateText = conversionMonth(date)
        ll_bill_empty.findViewById<TextView>(R.id.tv_month).text = "$dateText"
        ll_bill_empty.findViewById<TextView>(R.id.tv_out_money).text = "支出 0.00"
        ll_bill_empty.findViewById<TextView>(R.id.tv_input_money).text = "收入 0.00"
        ll_bill_empty.findViewById<TextView>(R.id.tv_month).click {
            selectDateDialog()
        }
    }

    /**
     * Replaces the last three characters "-MM" with "年", the month without a leading zero, and
     * "月", so a value ending "-03" ends "年3月"; strings of three characters or fewer come back
     * unchanged.
     */
    private fun conversionMonth(date: String) = if (date.length > 3) date.replaceRange(
        date.length - 3,
        date.length,
        "年" + when (date.takeLast(3)) {
            "-01" -> "1"
            "-02" -> "2"
            "-03" -> "3"
            "-04" -> "4"
            "-05" -> "5"
            "-06" -> "6"
            "-07" -> "7"
            "-08" -> "8"
            "-09" -> "9"
            "-10" -> "10"
            "-11" -> "11"
            "-12" -> "12"
            else -> date
        } + "月"

    ) else {
        date
    }

    companion object {
        /**
         * First page number sent to the server; also the page a reset returns to.
         */
        const val PAGE = 1
        /**
         * Rows requested per page.
         */
        const val ROWS = 10
    }
}
