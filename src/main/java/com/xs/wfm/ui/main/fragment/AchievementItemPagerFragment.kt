/*
 * Shows one page of performance figures. It uses the page type passed in its arguments to choose a
 * section to reveal. It then asks a HomeViewModelV2 for performance amounts, merchant counts and,
 * for the salesman role, today's statistics, and writes each result into the layout. Role checks
 * decide which counters are visible and how the own-merchant row is titled. Yesterday's and
 * monthly earnings keep their formatted text in each view's tag, and the toggle set up by
 * initListener reads that tag to mask the figures or restore them. Every step reaches the layout
 * through requireView, so initView must run only after the view exists.
 */
package com.xs.wfm.ui.main.fragment

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.xs.template.base.BaseFragment
import com.xs.template.ext.click
import com.xs.template.ext.setDrawableRight
import com.xs.template.ext.show
import com.xs.template.utils.AmountUtil
import com.xs.template.utils.DateUtils
import com.xs.wfm.R
import com.xs.wfm.bean.HomeTradeRequest
import com.xs.wfm.util.isSalesmanRole

class AchievementItemPagerFragment : BaseFragment()  {

    /**
     * Page type from the arguments; DATA_TRADE_AMOUNT reveals the turnover block and DATA_INCOME
     * reveals the merchant-count block.
     */
    private var dataType = 0
    /**
     * True while earnings are readable, so the first tap on the toggle masks them.
     */
    private var isAmountShown = true
    /**
     * Set in initView only when an activity is attached, and every query below uses it.
     */
    private lateinit var viewModel: HomeViewModelV2

    override fun getLayoutId(): Int {
        return R.layout.item_achievement
    }

    /**
     * 初始化view
     */
    override fun initView(view: View) {
        activity?.let {
            // The factory builds a new instance directly instead of going through a
            // ViewModelStore, so this page does not share the model with the activity or with
            // other pages.
            viewModel = ViewModelProvider.AndroidViewModelFactory(it.application).create(HomeViewModelV2::class.java)
        }
        arguments?.let {
            // If the arguments or the key are missing, the page falls back to the trade-amount
            // type.
            dataType = it.getInt(DATA_TYPE, DATA_TRADE_AMOUNT)
        }
        // Any other type value shows neither extra block.
        when (dataType) {
            DATA_TRADE_AMOUNT -> {
                requireView().findViewById<LinearLayout>(R.id.linTurnover)?.show()
            }
            DATA_INCOME -> {
                requireView().findViewById<LinearLayout>(R.id.linNumberMerchants)?.show()
            }
        }
        initListener()
        // Each amount string has its thousands commas stripped before parsing, so "1,234.5" parses
        // as 1234.5. Only amounts above zero get the "¥" prefix, and zero or negative values are
        // formatted without it.
        viewModel.queryPerformanceAmount { response ->
            val todayAmount = response?.todayTotalTradeAmt?.replace(",","")?.toDouble() ?: 0.0
            val todayTotalTradeAmt = response?.todayTotalTradeAmt
            if (todayAmount > 0) {
                requireView().findViewById<TextView>(R.id.tvTodayAmount).text = "¥" + AmountUtil.formatAmountWithComma(todayTotalTradeAmt?.replace(",",""))
            } else {
                requireView().findViewById<TextView>(R.id.tvTodayAmount).text = AmountUtil.formatAmountWithComma(todayTotalTradeAmt?.replace(",",""))
            }
            val yestAmount = response?.yestTotalTradeAmt?.replace(",","")?.toDouble() ?: 0.0
            val yestTotalTradeAmt = response?.yestTotalTradeAmt
            if (yestAmount > 0) {
                requireView().findViewById<TextView>(R.id.tvYesterdayAmountTwo).text = "¥" + AmountUtil.formatAmountWithComma(yestTotalTradeAmt?.replace(",",""))
            } else {
                requireView().findViewById<TextView>(R.id.tvYesterdayAmountTwo).text = AmountUtil.formatAmountWithComma(yestTotalTradeAmt?.replace(",",""))
            }
            val yesTerDayEarningsAmount = response?.yesTerDayEarnings?.replace(",","")?.toDouble() ?: 0.0
            val yesTerDayEarnings = response?.yesTerDayEarnings
            if (yesTerDayEarningsAmount > 0) {
                // Unlike today's and yesterday's trade amounts, both earnings values are also
                // stored in the tag, which the mask toggle reads back.
                requireView().findViewById<TextView>(R.id.tvYesterdayAmount).text = "¥" + AmountUtil.formatAmountWithComma(yesTerDayEarnings?.replace(",",""))
                requireView().findViewById<TextView>(R.id.tvYesterdayAmount).tag = "¥" + AmountUtil.formatAmountWithComma(yesTerDayEarnings?.replace(",",""))
            } else {
                requireView().findViewById<TextView>(R.id.tvYesterdayAmount).text = AmountUtil.formatAmountWithComma(yesTerDayEarnings?.replace(",",""))
                requireView().findViewById<TextView>(R.id.tvYesterdayAmount).tag = AmountUtil.formatAmountWithComma(yesTerDayEarnings?.replace(",",""))
            }
            val monthAmount = response?.monthEarnings?.replace(",","")?.toDouble() ?: 0.0
            val monthEarnings = response?.monthEarnings
            if (monthAmount > 0) {
                requireView().findViewById<TextView>(R.id.tvMonthAmount).text = "¥" + AmountUtil.formatAmountWithComma(monthEarnings?.replace(",",""))
                requireView().findViewById<TextView>(R.id.tvMonthAmount).tag = "¥" + AmountUtil.formatAmountWithComma(monthEarnings?.replace(",",""))
            } else {
                requireView().findViewById<TextView>(R.id.tvMonthAmount).text = AmountUtil.formatAmountWithComma(monthEarnings?.replace(",",""))
                requireView().findViewById<TextView>(R.id.tvMonthAmount).tag = AmountUtil.formatAmountWithComma(monthEarnings?.replace(",",""))
            }
        }

        // Null responses or null fields show "0". For salesmen the own count is left to the
        // statistics query instead.
        viewModel.queryMerchant { response ->
            requireView().findViewById<TextView>(R.id.tvTotalMerchant).text = response?.total ?: "0"
            if (!isSalesmanRole()) {
                requireView().findViewById<TextView>(R.id.tvOwnCountMerchant).text = response?.ownCount ?: "0"
            }
            requireView().findViewById<TextView>(R.id.tvTeamCountMerchant).text = response?.teamCount ?: "0"
        }
        if(isSalesmanRole()) {
            // Today's date in yyyy-MM-dd form selects the statistics whose merchant count fills
            // the own-count field.
            viewModel.queryHomeStatistics(HomeTradeRequest(DateUtils.formatDateTimeMill(System.currentTimeMillis(), "yyyy-MM-dd"))) {
                requireView().findViewById<TextView>(R.id.tvOwnCountMerchant).text = it?.merchantCount ?: "0"
            }
        }

        // Salesmen lose the yesterday and month counters but those rows keep their space
        // (INVISIBLE), while the team row is removed from the layout (GONE).
        if (isSalesmanRole()) {
            requireView().findViewById<LinearLayout>(R.id.llYesterdayCount).visibility = View.INVISIBLE
            requireView().findViewById<LinearLayout>(R.id.llMonthCount).visibility = View.INVISIBLE
            requireView().findViewById<LinearLayout>(R.id.llTeamCountMerchant).visibility = View.GONE
            // The own-count title reads as today's new merchants for salesmen and as direct
            // merchants for everyone else.
            requireView().findViewById<TextView>(R.id.tvOwnCountMerchantTitle).text = "今日新增商户数(个)"
            requireView().findViewById<TextView>(R.id.tvOwnCountMerchant).text = "今日新增商户数(个)"
        } else {
            requireView().findViewById<LinearLayout>(R.id.llYesterdayCount).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llMonthCount).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llTeamCountMerchant).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvOwnCountMerchantTitle).text = "直属商户数(个)"

        }
    }

    /**
     * Wires the show/hide tap on tvAmount, so it must run after the view exists, as initView
     * ensures.
     */
    private fun initListener() {
        // Toggles between masked and visible amounts; the real values are kept in the view tags
        requireView().findViewById<TextView>(R.id.tvAmount).click {
            if (isAmountShown) {
                // While masked, both fields use the plain text input type, and they switch to the
                // number with visible-password type when revealed.
                requireView().findViewById<TextView>(R.id.tvYesterdayAmount).inputType = InputType.TYPE_CLASS_TEXT
                requireView().findViewById<TextView>(R.id.tvMonthAmount).inputType = InputType.TYPE_CLASS_TEXT
                isAmountShown = false
                requireView().findViewById<TextView>(R.id.tvAmount).setDrawableRight(resources.getDrawable(R.drawable.icon_close))
                // Until the performance query sets the tags, they take the amounts as shown.
                requireView().findViewById<TextView>(R.id.tvMonthAmount).apply { if (tag == null) tag = text }
                requireView().findViewById<TextView>(R.id.tvYesterdayAmount).apply { if (tag == null) tag = text }
                var monthMoney = ""
                // Builds one asterisk per character of the stored text, so a tag of "¥1,234.50" (9
                // characters) becomes nine asterisks and the masked width follows the real value.
                for (i in 0 until requireView().findViewById<TextView>(R.id.tvMonthAmount).tag.toString().length) {
                    monthMoney = "$monthMoney*"
                }
                requireView().findViewById<TextView>(R.id.tvMonthAmount).text = monthMoney
                var yesterdayMoney = ""
                for (i in 0 until requireView().findViewById<TextView>(R.id.tvYesterdayAmount).tag.toString().length) {
                    yesterdayMoney = "$yesterdayMoney*"
                }
                requireView().findViewById<TextView>(R.id.tvYesterdayAmount).text = yesterdayMoney
            } else {
                requireView().findViewById<TextView>(R.id.tvYesterdayAmount).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                requireView().findViewById<TextView>(R.id.tvMonthAmount).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                isAmountShown = true
                requireView().findViewById<TextView>(R.id.tvAmount).setDrawableRight(resources.getDrawable(R.drawable.icon_show))
                // Restores the text from the tags. These hold the last values written by the
                // performance query or, if it has not written them yet, the text captured on the
                // first mask.
                requireView().findViewById<TextView>(R.id.tvMonthAmount).text = requireView().findViewById<TextView>(R.id.tvMonthAmount).tag.toString()
                requireView().findViewById<TextView>(R.id.tvYesterdayAmount).text = requireView().findViewById<TextView>(R.id.tvYesterdayAmount).tag.toString()
            }
        }
    }

    companion object {
        const val DATA_TYPE = "dataType"
        const val DATA_TRADE_AMOUNT = 0
        const val DATA_INCOME = 1
        /**
         * Stores the page type under DATA_TYPE, which initView reads back when the fragment's view
         * is created.
         */
        fun newInstance(type: Int): AchievementItemPagerFragment {
            val args = Bundle()
            val fragment = AchievementItemPagerFragment()
            args.putInt(DATA_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }
}
