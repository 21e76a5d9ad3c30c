/*
 * Robolectric tests open the merchant data analysis screen with each of its four "type" extras and
 * check its header texts and expandable list against the seeded backend. Each test signs in and
 * opens the screen with open(), which returns only once the first page of groups is in the
 * adapter. rows() and dates() then read either the laid-out views or the adapter's beans. The
 * first test pages by pulling, expands a row and opens its channel dialog, then switches to
 * months. The second compares the totals of the other variants, and the third drives the date
 * picker's wheels directly.
 */
package com.xs.wfm.ui.merchant

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.TextView
import com.talnevel.dzgplus.widget.wheel.WheelItemView
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.bean.QueryPayeeBillResponseItemBean
import com.xs.wfm.ui.achievement.Perf
import com.xs.wfm.ui.achievement.Perf.day
import com.xs.wfm.ui.achievement.Perf.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

/** Merchant data analysis: the four variants, paging, the date picker, a row's split and its channels. */
class MerchantDataAnalysisTest : AppTest() {
    @Before fun reset() {
        AppHost.closeLeftovers()
    }

    /** The screen as the performance tab's block [type] opens it. */
    private fun open(type: Int): MerchantDataAnalysisActivity {
        val app = RuntimeEnvironment.getApplication()
        val a = AppHost.launch(MerchantDataAnalysisActivity::class.java,
            Intent(app, MerchantDataAnalysisActivity::class.java).putExtra("type", type))
        // Waiting for at least one group means every caller starts from a loaded first page.
        // Without it the adapter could still be empty when the assertions read it.
        AppHost.waitUntil { groups(a) > 0 }
        return a
    }

    private fun list(a: MerchantDataAnalysisActivity) = a.findViewById<ExpandableListView>(R.id.list)
    private fun groups(a: MerchantDataAnalysisActivity) = list(a).expandableListAdapter.groupCount
    /** The texts of the rows on screen, in order. */
    private fun rows(a: MerchantDataAnalysisActivity) = list(a).let { l ->
        (0 until l.childCount).flatMap { i -> (l.getChildAt(i) as ViewGroup).let { g -> (0 until g.childCount).mapNotNull { (g.getChildAt(it) as? TextView)?.text?.toString() } } }
    }
    /**
     * Reads the trade date from every loaded group's bean rather than from the views, so rows
     * scrolled off screen count too. The !! requires every group to carry a date.
     */
    private fun dates(a: MerchantDataAnalysisActivity) =
        (0 until groups(a)).map { (list(a).expandableListAdapter.getGroup(it) as QueryPayeeBillResponseItemBean).tradeDate!! }

    @Test fun tradeAmountPagesSplitsARowShowsItsChannelsAndReloadsByMonth() {
        AppHost.signIn()
        val a = open(0)
        // The default range runs from 91 days back to yesterday, shown as both ends in day format
        // joined by a dash.
        assertEquals("${day(-91)}-${day(-1)}", text(a, R.id.tv_date))
        assertEquals("总计 19511.90", text(a, R.id.tv_total_money))
        // The first page holds 10 groups. Pulling up adds 2 more, and the oldest loaded group is
        // 88 days back.
        assertEquals(10, groups(a))
        Perf.pull(a.findViewById(R.id.smart_refresh), list(a), up = true)
        AppHost.waitUntil { groups(a) == 12 }
        assertEquals(day(-88), dates(a).last())

        // Scrolling to the top and letting the main thread run makes child 0 group 0 before the
        // click that expands it.
        list(a).setSelection(0)
        Perf.later(50)
        list(a).performItemClick(list(a).getChildAt(0), 0, 0)
        Perf.later(50)
        // An expanded group shows its date and total, then label and amount pairs for direct and
        // team trades: 822.30 + 1390.80 = 2213.10.
        assertEquals(listOf(day(-1), "¥2213.10", "直属交易额", "¥822.30", "团队交易额", "¥1390.80"), rows(a).take(6))
        // Child 2 is the team row under the expanded group, and clicking it opens a dialog that
        // splits that amount by channel.
        list(a).getChildAt(2).performClick()
        AppHost.waitUntil { AppHost.dialogs().isNotEmpty() }
        val d = AppHost.dialogs().single()
        assertEquals("团队交易额详情", text(d.window!!.decorView, R.id.tv_title))
        // The four channel amounts add up to the team figure: 0.00 + 430.00 + 960.80 + 0.00 =
        // 1390.80.
        assertEquals(listOf("0.00", "430.00", "960.80", "0.00"),
            listOf(R.id.tv_xs, R.id.tv_wechat, R.id.tv_alipay, R.id.tv_yun).map { text(d.window!!.decorView, it) })
        d.findViewById<View>(R.id.ic_close).performClick()
        assertTrue(AppHost.dialogs().isEmpty())

        // Switching the picker to months reformats the range to year.month and reloads the list.
        Perf.pickMonths(a, R.id.tv_date_layout)
        assertEquals("${day(-91, "yyyy.MM")}-${day(-1, "yyyy.MM")}", text(a, R.id.tv_date))
        AppHost.waitUntil { groups(a) > 0 }
        assertEquals(day(-1, "yyyy.MM"), dates(a).first())
        // A month date holds exactly one dot, and a range 91 days back to yesterday touches at
        // most four months, so it yields at most four groups.
        assertTrue(dates(a).all { TimePickManager.countChar(it, '.') == 1 } && groups(a) <= 4)
    }

    @Test fun countNewMerchantAndBindVariantsShowTheirTotalsAndANewMerchantRowSplits() {
        AppHost.signIn()
        // Variant 1 shows a trade count, variant 3 a bind total with three groups, and variant 2 a
        // split of new merchants into direct and team.
        assertEquals("交易(笔) 332", text(open(1), R.id.tv_jiaoyi_num))
        val binds = open(3)
        assertEquals("总计 4" to 3, text(binds, R.id.tv_bind_num) to groups(binds))
        val m = open(2)
        assertEquals(listOf("直属用户 2", "团队 2", "总计 4"), listOf(R.id.tv_zhishuyonghu, R.id.tv_tuandui, R.id.tv_zongji).map { text(m, it) })
        list(m).getChildAt(0).performClick() // 晨风烘焙 of the team, registered 5 days ago
        AppHost.waitUntil { list(m).isGroupExpanded(0) }
        Perf.later(50)
        // The expanded new-merchant group shows its day and count, then the direct and team
        // counts, 0 + 1 matching the one merchant.
        assertEquals(listOf(day(-5), "1户", "直属用户", "0", "团队", "1"), rows(m).take(6))
    }

    @Test fun pickerKeepsItsSixMonthBoundAndWaitsForTheWheels() {
        AppHost.signIn()
        val a = open(0)
        a.findViewById<View>(R.id.tv_date_layout).performClick()
        val d = AppHost.dialogs().last()
        fun tap(id: Int) = d.findViewById<View>(id).performClick()
        val wheels = d.findViewById<ViewGroup>(R.id.llPickerContainer)
        // In month mode, both the start wheel and the end wheel are set to index 0, the earliest
        // month offered, before the end is selected and day mode is restored.
        tap(R.id.rbByMonth)
        (wheels.getChildAt(0) as WheelItemView).setSelectedIndex(0) // the start scrolled to its earliest month
        (wheels.getChildAt(1) as WheelItemView).setSelectedIndex(0)
        tap(R.id.endTv)
        tap(R.id.rbByDay)

        // A wheel is held mid-touch by sending ACTION_DOWN without ACTION_UP. While it is touched,
        // confirming only raises a toast and leaves the dialog open.
        val wheel = (wheels.getChildAt(2) as ViewGroup).getChildAt(1)
        val t = SystemClock.uptimeMillis()
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        tap(R.id.common_title_bar_ok)
        assertEquals("正在滚动，请稍等...", ShadowToast.getTextOfLatestToast())
        assertTrue(d.isShowing)
        // Releasing the touch lets the second confirm go through.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10f, 10f, 0))
        tap(R.id.common_title_bar_ok)

        // The earliest allowed start is yesterday moved back six months. The header's start must
        // equal it even though the earliest month was picked on the wheel.
        val bound = SimpleDateFormat("yyyy.MM.dd").format(Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, -1)
            add(Calendar.MONTH, -6)
        }.time)
        assertEquals(bound, text(a, R.id.tv_date).substringBefore('-'))
        AppHost.waitUntil { groups(a) > 0 }
        // Dates in yyyy.MM.dd compare as strings in calendar order, so this checks that every
        // loaded group lies on or after the bound.
        assertTrue(dates(a).all { it >= bound })
    }
}
