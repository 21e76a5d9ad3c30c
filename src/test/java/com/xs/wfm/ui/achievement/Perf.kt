/*
 * Holds the steps the performance tests share. These are reading a TextView from an activity or a
 * view, formatting a date counted from today, adding trades to BackendStub, running the main
 * looper for a given time, dragging a refresh layout like a finger, and choosing a month range in
 * the date picker.
 */
package com.xs.wfm.ui.achievement

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xs.wfm.AppHost
import com.xs.wfm.R
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.stub.Trade
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar

/** Shared steps of the performance tests. */
internal object Perf {
    /**
     * v must be an Activity or a View; anything else fails the cast.
     */
    fun text(v: Any, id: Int): String =
        (if (v is Activity) v.findViewById<TextView>(id) else (v as View).findViewById<TextView>(id)).text.toString()

    /** The date offset days from today, as the screens show it. */
    fun day(offset: Int, pattern: String = "yyyy.MM.dd"): String =
        SimpleDateFormat(pattern).format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offset) }.time)

    /** One 100.00 WeChat trade of shop on each of the days (counted back from today). */
    fun addTrades(shop: String, daysAgo: IntRange) =
        BackendStub.edit { daysAgo.forEach { trades.add(Trade(shop, -it, "wx", "100.00", 1)) } }

    /**
     * Runs the main-looper tasks that fall due within ms of simulated time, 300 ms by default.
     */
    fun later(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Drags the list as a finger does: up at its end to load more, down at its top to refresh. */
    fun pull(layout: View, content: View, up: Boolean) {
        later()
        // Only one of these two lines applies, depending on the type of the content; any other
        // view is dragged where it stands.
        if (content is RecyclerView) content.scrollToPosition(if (up) content.adapter!!.itemCount - 1 else 0)
        if (content is ListView) content.setSelection(if (up) content.count - 1 else 0)
        later(50)
        // The gesture covers 300 dp converted to pixels, negative to drag up. It moves a quarter,
        // a half and then the whole distance before lifting.
        val dy = (if (up) -300 else 300) * layout.resources.displayMetrics.density
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy / 4, MotionEvent.ACTION_MOVE to dy / 2,
            MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy).forEach { (action, d) ->
            val e = MotionEvent.obtain(t, t, action, layout.width / 2f, layout.height / 2f + d, 0)
            layout.dispatchTouchEvent(e)
            e.recycle()
        }
    }

    /** Opens the date picker with [opener], switches it to months and confirms. */
    fun pickMonths(screen: Activity, opener: Int) {
        screen.findViewById<View>(opener).performClick()
        // last() takes the picker the opener has just shown, which sits on top of any dialog
        // already open.
        val d = AppHost.dialogs().last()
        d.findViewById<View>(R.id.rbByMonth).performClick()
        d.findViewById<View>(R.id.common_title_bar_ok).performClick()
        AppHost.idle()
    }
}
