/*
 * Robolectric tests open the recommended service provider screen by tapping ll_shop_main and then
 * ll_service_provider_achievement on the main screen. They check the own-level and next-level
 * totals, paging and refreshing by pull, and the income screen a row opens. open() returns the
 * followed screen, and openIncome() taps part of the first row and waits until the income list is
 * visible. The first test adds trades for one merchant before opening, and the figures it expects
 * include them.
 */
package com.xs.wfm.ui.serviceprovider

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.ui.achievement.Perf
import com.xs.wfm.ui.achievement.Perf.day
import com.xs.wfm.ui.achievement.Perf.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Recommended service providers: own and next level figures, paging, refresh, and the income detail of a row. */
class ServiceProviderAchievementTest : AppTest() {
    @Before fun reset() {
        AppHost.closeLeftovers()
    }

    private fun rv(a: ServiceProviderAchievementActivity) = a.findViewById<RecyclerView>(R.id.rv_service_provider)
    private fun rows(a: ServiceProviderAchievementActivity) = rv(a).adapter!!.itemCount

    private fun open(): ServiceProviderAchievementActivity {
        val main = AppHost.signIn()
        main.findViewById<View>(R.id.ll_shop_main).performClick()
        main.findViewById<View>(R.id.ll_service_provider_achievement).performClick()
        return AppHost.follow(main) as ServiceProviderAchievementActivity
    }

    /** Taps [part] of row 0 and answers the income screen it opens, once its cards are in. */
    private fun openIncome(a: ServiceProviderAchievementActivity, part: Int): RecommendedIncomeActivity {
        rv(a).getChildAt(0).findViewById<View>(part).performClick()
        val d = AppHost.follow(a) as RecommendedIncomeActivity
        AppHost.waitUntil { d.findViewById<View>(R.id.rv_income).visibility == View.VISIBLE }
        // A short pause lets the income cards bind before callers read the visible texts.
        Perf.later(50)
        return d
    }

    @Test fun bothLevelsShowTheirTotalsPageRefreshAndANextLevelRowOpensItsIncome() {
        Perf.addTrades("M2001", 61..66) // 12 days with trades below in the default range
        val a = open()
        // The first page holds 10 rows. A pull up pages to 12, and a pull down refreshes back to
        // the first 10.
        AppHost.waitUntil { rows(a) == 10 }
        assertEquals("推荐服务商", text(a, R.id.tv_center_common_title_v2))
        assertEquals(listOf("¥ 7,814.20", "¥ 2.34", "¥ 686.00", "¥ 0.07"), listOf(R.id.tv_current_lv_trade_amount,
            R.id.tv_current_lv_total_amount, R.id.tv_next_lv_trade_amount, R.id.tv_next_lv_total_amount).map { text(a, it) })
        val refresh = a.findViewById<View>(R.id.smart_refresh_achievement)
        Perf.pull(refresh, rv(a), up = true)
        AppHost.waitUntil { rows(a) == 12 }
        Perf.pull(refresh, rv(a), up = false)
        AppHost.waitUntil { rows(a) == 10 }
        Perf.later(50)
        // The top row is yesterday, with its own-level and next-level trade amounts.
        assertEquals(listOf(day(-1), "¥ 960.80", "¥ 430.00"),
            listOf(R.id.tv_date, R.id.tv_current_lv_amount, R.id.tv_next_lv_amount).map { text(rv(a).getChildAt(0), it) })

        // v_click2 opens the next-level income, passing page_type 1 and the row's date. The screen
        // lists the next-level provider with the row's 430.00 and its income.
        val d = openIncome(a, R.id.v_click2)
        assertEquals(1 to day(-1), d.intent.getIntExtra("page_type", -1) to d.intent.getStringExtra("date"))
        val texts = AppHost.visibleTexts(d)
        assertTrue(texts.toString(), texts.containsAll(listOf("下级推荐收益", "晨风商贸（SP30001）", "交易额：¥430.00", "收益：¥0.04")))
    }

    @Test fun aMonthRowOpensTheIncomeOfItsMonth() {
        val a = open()
        AppHost.waitUntil { rows(a) > 0 }
        // After switching to months, the test waits until the first row is yesterday's month. That
        // row's own-level amount is kept to compare with the income screen v_click1 opens.
        Perf.pickMonths(a, R.id.tv_achievement_date)
        assertEquals("${day(-91, "yyyy.MM")}-${day(-1, "yyyy.MM")}", text(a, R.id.tv_achievement_date))
        AppHost.waitUntil { rows(a) > 0 && text(rv(a).getChildAt(0), R.id.tv_date) == day(-1, "yyyy.MM") }
        val trade = text(rv(a).getChildAt(0), R.id.tv_current_lv_amount).removePrefix("¥ ")

        val d = openIncome(a, R.id.v_click1)
        val texts = AppHost.visibleTexts(d)
        assertTrue(texts.toString(), texts.containsAll(listOf("本级推荐收益", "蓝湾便民服务部（SP20001）", "交易额：¥$trade")))
    }
}
