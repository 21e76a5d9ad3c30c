/*
 * Runs when the start-date tab is selected: it hides the long-term option, stores the start type
 * in typeTime and swaps the underline colours. It then fills the shared calendar and the start
 * text from the first usable source. The calendar is handed to pvCustomTime so the wheel opens on
 * that date. It mirrors PickDateEndSelected and works on the same listener fields.
 */
package com.xs.wfm.ui.agent.company

import android.view.View
import android.widget.LinearLayout
import com.xs.template.ext.hide
import com.xs.template.utils.DateUtils
import com.xs.wfm.R
import java.util.Calendar

class PickDateStartSelected(
    private val listener: PickDateCustomListener,
    private val vdStartTime: View?,
    private val vdEndTime: View?
) : Function1<LinearLayout?, Unit> {
    override fun invoke(it: LinearLayout?) {
        // The long-term option is offered only while the end field is active.
        listener.tvdLongTime.element?.hide()
        listener.typeTime.element = listener.typeStartTime
        vdStartTime?.setBackgroundResource(R.color.c404040)
        vdEndTime?.setBackgroundResource(R.color.cB8B8B8)
        val startTime = listener.tvdStartTime.element?.text?.trim()?.toString()
        val endTime = listener.tvdEndTime.element?.text?.trim()?.toString()
        // Seed the start date from the start text, else the end text, the preset date or today
        if (!startTime.isNullOrBlank()) {
            listener.calendar.time = DateUtils.string2Date(startTime, "yyyy-MM-dd")
            listener.tvdStartTime.element?.text = startTime
        } else if (endTime.isNullOrBlank()) {
            val changeTime = listener.changeTime.element
            if (changeTime.isNullOrBlank()) {
                listener.calendar.time = Calendar.getInstance().time
                listener.tvdStartTime.element?.text = DateUtils.date2String(listener.calendar.time, "yyyy-MM-dd")
            } else {
                listener.calendar.time = DateUtils.string2Date(changeTime, "yyyy-MM-dd")
                listener.tvdStartTime.element?.text = changeTime
            }
        } else {
            // Only the end is set, so the start begins at the end date, unless the end holds the
            // long-term marker.
            if (endTime != listener.longTime) {
                listener.calendar.time = DateUtils.string2Date(endTime, "yyyy-MM-dd")
                listener.tvdStartTime.element?.text = endTime
            } else {
                // The long-term marker is not parsed as a date, so the start falls back to today.
                listener.calendar.time = Calendar.getInstance().time
                listener.tvdStartTime.element?.text = DateUtils.date2String(listener.calendar.time, "yyyy-MM-dd")
            }
        }
        // setDate follows every branch so the wheel reflects the seeded calendar.
        listener.activity.pvCustomTime?.setDate(listener.calendar)
    }
}
