/*
 * Opens AchievementActivity the way its callers do: from the main screen's shop tab for direct
 * performance, or with ACHIEVEMENT_ACTIVITY_KEY_TYPE 2 for the team. It checks the totals, the day
 * rows and the detail screen a row opens. Perf adds trades to BackendStub before the screen loads.
 * The row counts show the paging: the first page holds 10 rows, and a pull up at the end loads the
 * rest. openRow taps the first row and returns the RecommendedIncomeActivity it started once that
 * screen's list is visible.
 */
package com.xs.wfm.ui.achievement

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.ui.achievement.Perf.day
import com.xs.wfm.ui.achievement.Perf.text
import com.xs.wfm.ui.serviceprovider.RecommendedIncomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Direct and team performance: totals and day rows of the range, paging, refresh, and a row's detail. */
class AchievementActivityTest : AppTest() {
    /**
     * Closes screens an earlier test left open, so follow and dialogs see only this test's
     * screens.
     */
    @Before fun reset() {
        AppHost.closeLeftovers()
    }

    private fun rv(a: AchievementActivity) = a.findViewById<RecyclerView>(R.id.rv_achievement_list)
    private fun rows(a: AchievementActivity) = rv(a).adapter!!.itemCount

    /** Taps row 0 and answers the detail screen it opens, once its cards are in. */
    private fun openRow(a: AchievementActivity): RecommendedIncomeActivity {
        // Scrolling to the top makes child 0 the first row, because getChildAt counts only the
        // views attached to the list.
        rv(a).scrollToPosition(0)
        Perf.later(50)
        rv(a).getChildAt(0).performClick()
        val d = AppHost.follow(a) as RecommendedIncomeActivity
        AppHost.waitUntil { d.findViewById<View>(R.id.rv_income).visibility == View.VISIBLE }
        Perf.later(50)
        return d
    }

    @Test fun directPerformancePagesRefreshesAndARowOpensTheDaysDetail() {
        Perf.addTrades("M1001", 61..63) // 12 days with direct trades in the default range
        val main = AppHost.signIn()
        main.findViewById<View>(R.id.ll_shop_main).performClick()
        main.findViewById<View>(R.id.ll_direct_business_achievement).performClick()
        val a = AppHost.follow(main) as AchievementActivity
        // Only 10 of the 12 days arrive first; pulling up at the end of the list loads the other
        // 2.
        AppHost.waitUntil { rows(a) == 10 }
        assertEquals("直属商户业绩", text(a, R.id.tv_center_common_title_v2))
        assertEquals("${day(-91)}-${day(-1)}", text(a, R.id.tv_achievement_date))
        assertEquals("11911.70" to "15.36", text(a, R.id.tv_achievement_trade) to text(a, R.id.tv_achievement_payment_count))
        val refresh = a.findViewById<View>(R.id.smart_refresh_achievement)
        Perf.pull(refresh, rv(a), up = true)
        AppHost.waitUntil { rows(a) == 12 }

        // Day 70 back lies inside the 91-day range. After a pull-down refresh the total grows by
        // that trade's 100.00, from 11911.70 to 12011.70, and the list starts over at 10 rows.
        Perf.addTrades("M1001", 70..70)
        Perf.pull(refresh, rv(a), up = false)
        AppHost.waitUntil { text(a, R.id.tv_achievement_trade) == "12011.70" }
        assertEquals("15.46" to 10, text(a, R.id.tv_achievement_payment_count) to rows(a))
        assertEquals(listOf(day(-1, "yyyy-MM-dd"), "0.79", "822.30"), 
            listOf(R.id.tv_trade_item_date, R.id.tv_trade_item_profit, R.id.tv_trade_item_trade).map { text(rv(a).getChildAt(0), it) })

        val d = openRow(a)
        assertEquals(3, d.intent.getIntExtra("page_type", -1))
        assertEquals(day(-1, "yyyy-MM-dd") to "SP10001", d.intent.getStringExtra("date") to d.intent.getStringExtra("org_id"))
        val texts = AppHost.visibleTexts(d)
        assertTrue(texts.toString(), texts.containsAll(listOf("直属商户业绩", "好又多便利店（M1001）", "交易额：¥822.30", "收益：¥0.79", "微信支付", "¥642.30")))
    }

    @Test fun teamPerformanceShowsTheTeamAndARowOpensItsOrgs() {
        AppHost.signIn()
        val c = Robolectric.buildActivity(AchievementActivity::class.java, Intent(RuntimeEnvironment.getApplication(), AchievementActivity::class.java)
            .putExtra("ACHIEVEMENT_ACTIVITY_KEY_TYPE", 2)).setup()
        val a = c.get()
        AppHost.waitUntil { rows(a) == 6 }
        assertEquals("团队业绩", text(a, R.id.tv_center_common_title_v2))
        assertEquals("7900.20" to "9.20", text(a, R.id.tv_achievement_trade) to text(a, R.id.tv_achievement_payment_count))
        val d = openRow(a)
        assertEquals(2, d.intent.getIntExtra("page_type", -1))
        val texts = AppHost.visibleTexts(d)
        assertTrue(texts.toString(), texts.containsAll(listOf("团队业绩", "蓝湾便民服务部（SP20001）", "交易额：¥960.80", "晨风商贸（SP30001）", "交易额：¥430.00")))

        // turned while a month range is shown: the range and its rows stay
        Perf.pickMonths(a, R.id.tv_achievement_date)
        // Picking months narrows the range, so the wait ends once fewer than 6 rows are left.
        AppHost.waitUntil { rows(a) < 6 }
        // recreate rebuilds the activity as a configuration change does, and the new instance must
        // show the same range and row count.
        val b = c.recreate().get()
        assertEquals(text(a, R.id.tv_achievement_date) to rows(a), text(b, R.id.tv_achievement_date) to rows(b))
    }
}
