/*
 * Tests the bill list: bills grouped under month headers that carry the month's totals, more pages
 * loaded by dragging up at the end, a refresh by dragging down at the top, a type-filter dialog
 * and a month picker on each header. Every test replaces the stub's bills with dates relative to
 * today, then signs in and opens BillActivity. rows reads only the laid-out children of the list,
 * so tests scroll before reading groups further down.
 */
package com.xs.wfm.ui.bill

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.stub.Bill
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.time.LocalDate
import java.time.temporal.ChronoUnit

class BillJobsTest : AppTest() {
    private val today = LocalDate.now()
    private fun month(back: Long) = today.minusMonths(back)
    /** The day offset of the first day of the month [back] months ago. */
    private fun dayIn(back: Long) = ChronoUnit.DAYS.between(today, month(back).withDayOfMonth(1)).toInt()

    /**
     * Unlike the other tests' tap, this one does not idle; callers wait or idle themselves.
     */
    private fun tap(v: View) { ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); v.performClick() }
    /**
     * Collects texts depth first; a view that is not VISIBLE drops itself and its whole subtree,
     * so hidden labels never show up in assertions.
     */
    private fun texts(v: View): List<String> = if (v.visibility != View.VISIBLE) emptyList() else if (v is TextView)
        listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    /** Replaces the provider's bills. */
    private fun bills(vararg bills: Bill) = BackendStub.edit { this.bills.clear(); this.bills.addAll(bills.onEach { it.org = "O1" }) }

    private fun BillActivity.list() = findViewById<RecyclerView>(R.id.rv_bill)
    private fun BillActivity.count() = list().adapter!!.itemCount
    /** The month groups on screen, each as the texts it shows, from the top. */
    private fun BillActivity.rows(): List<List<String>> = list().let { rv -> (0 until rv.childCount).map { texts(rv.getChildAt(it)) } }

    /** A finger dragging the list from [fromY] to [toY] and lifting (down: refresh, up at the end: load more). */
    private fun BillActivity.drag(fromY: Float, toY: Float) {
        val v = findViewById<View>(R.id.smart_refresh)
        val t = SystemClock.uptimeMillis()
        // All events share one down and event time, t; only the y coordinate moves.
        fun ev(action: Int, y: Float) = MotionEvent.obtain(t, t, action, 100f, y, 0).also { v.dispatchTouchEvent(it); it.recycle() }
        ev(MotionEvent.ACTION_DOWN, fromY)
        // Four equal steps: from 600 to 100 the moves land at 475, 350, 225 and 100.
        for (i in 1..4) ev(MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 4)
        ev(MotionEvent.ACTION_UP, toY)
        AppHost.idle()
    }

    /** Taps a month header and picks [m] on the year and month wheels. */
    private fun pickMonth(header: View, m: LocalDate) {
        tap(header)
        val picker = AppHost.dialogs().last()
        for ((id, label) in listOf(R.id.year to "${m.year}年", R.id.month to "${m.monthValue}月")) {
            val w = picker.findViewById<NumberPicker>(id)
            val old = w.value
            // The wheel index is where the label sits in displayedValues; a missing label gives
            // -1.
            w.value = w.displayedValues.indexOf(label)
            // Setting value in code does not fire the change listener, so it is called by hand
            // with the old and new values.
            shadowOf(w).onValueChangeListener.onValueChange(w, old, w.value)
        }
        tap(picker.findViewById(R.id.tv_bill_confirm))
    }

    private fun open(): BillActivity { AppHost.signIn(); return AppHost.launch(BillActivity::class.java) }

    @Test fun monthGroupsWithDayRowsLoadMoreAndRefresh() {
        // Ten 1.00 incomes of type 81 and one 20.00 payout of type 04 fall today, and one 50.00
        // income falls on the 1st of each of the nine months before.
        bills(*(0 until 10).map { Bill(day = 0, time = "10:00:0$it", type = "81", amt = "1.00", dir = "1") }.toTypedArray(),
            Bill(day = 0, time = "09:00:00", type = "04", amt = "20.00", dir = "0"),
            *(1L..9L).map { Bill(day = dayIn(it), time = "12:00:00", type = "02", amt = "50.00", dir = "1") }.toTypedArray())
        val a = open()
        AppHost.waitUntil { a.count() == 1 }
        AppHost.idle()
        val thisMonth = today.toString().take(7)
        // The header covers the whole month, 10 × 1.00 in and 20.00 out, although the payout row
        // only arrives with the next page; rows run newest first, so 10:00:09 is on top.
        assertEquals(listOf(thisMonth, "支出 20.00", "收入 10.00", "交易分润", "$today 10:00:09", "+1.00"), a.rows()[0].take(6))
        val money = a.list().getChildAt(0).findViewById<TextView>(R.id.tv_right_money)
        // An income amount is drawn in cF2564B.
        assertEquals(a.getColor(R.color.cF2564B), money.currentTextColor)

        a.list().scrollBy(0, 100000)
        a.drag(600f, 100f)
        // Eleven items after the second page: the headerless rest of this month plus nine month
        // groups.
        AppHost.waitUntil { a.count() == 11 }
        a.list().scrollBy(0, 100000)
        AppHost.idle()
        assertEquals(listOf(month(9).toString().take(7), "支出 0.00", "收入 50.00", "推荐奖励", "${month(9).withDayOfMonth(1)} 12:00:00", "+50.00"), a.rows().last())
        // scrolled back up to the top: the month that runs on from page 1 keeps a single header
        val lm = a.list().layoutManager as LinearLayoutManager
        // Scrolls up in small steps until item 0 is the first visible one, so rows()[0] is the top
        // group again.
        while (lm.findFirstVisibleItemPosition() > 0) a.list().scrollBy(0, -40)
        assertEquals(thisMonth, a.rows()[0][0])
        assertEquals(listOf("提现", "$today 09:00:00", "-20.00"), a.rows()[1])
        a.list().scrollBy(0, -100000)
        // At the top a drag down refreshes, which goes back to the first page's single group.
        a.drag(100f, 700f)
        AppHost.waitUntil { a.count() == 1 }
    }

    @Test fun typeFilterAndMonthPickerReloadAndRefreshDropsTheMonth() {
        // Two bills today, a 20.00 payout and a 1.00 income, and a 30.00 payout last month.
        bills(Bill(day = 0, time = "09:00:00", type = "04", amt = "20.00", dir = "0"),
            Bill(day = 0, time = "08:00:00", type = "81", amt = "1.00", dir = "1"),
            Bill(day = dayIn(1), time = "12:00:00", type = "04", amt = "30.00", dir = "0"))
        val a = open()
        AppHost.waitUntil { a.count() == 2 }
        tap(a.findViewById(R.id.tv_all_type))
        val grid = AppHost.dialogs().last().findViewById<RecyclerView>(R.id.rv_trading_type)
        AppHost.idle()
        val types = (0 until grid.childCount).map { grid.getChildAt(it) }
        assertEquals(listOf("全部交易", "交易分润", "活动收益", "提现", "推荐奖励"), types.map { texts(it).single() })
        // Index 3 of the five listed types is the payout type.
        tap(types[3])
        // Filtered to payouts, both months remain and this month's income total falls to 0.00, so
        // the header totals follow the filter.
        AppHost.waitUntil { a.count() == 2 && a.rows()[0].size == 6 }
        assertEquals("提现", (a.findViewById<TextView>(R.id.tv_all_type)).text.toString())
        assertEquals(listOf("支出 20.00", "收入 0.00", "提现"), a.rows()[0].subList(1, 4))

        // Picking last month on the header reloads with only that month.
        pickMonth(a.list().getChildAt(0).findViewById(R.id.tv_month), month(1))
        AppHost.waitUntil { a.count() == 1 }
        AppHost.idle()
        assertEquals(listOf(month(1).toString().take(7), "支出 30.00", "收入 0.00", "提现"), a.rows()[0].take(4))

        pickMonth(a.list().getChildAt(0).findViewById(R.id.tv_month), month(3))
        val empty = a.findViewById<View>(R.id.ll_bill_empty)
        // A month without bills empties the list and shows ll_bill_empty with that month's label
        // and zero totals.
        AppHost.waitUntil { a.count() == 0 && empty.visibility == View.VISIBLE }
        assertEquals(listOf("${month(3).year}年${month(3).monthValue}月", "支出 0.00", "收入 0.00"), texts(empty))

        // Refresh drops the picked month and loads all months again, but keeps the payout filter.
        a.drag(100f, 700f)
        AppHost.waitUntil { a.count() == 2 }
        assertFalse(empty.visibility == View.VISIBLE)
        assertTrue(a.rows().all { it[3] == "提现" })
    }
}
