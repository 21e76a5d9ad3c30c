/*
 * Runs when the end-date tab is selected: it shows the long-term option, stores the end type in
 * the shared typeTime, and darkens the end underline while greying the start one. It then takes
 * one date from the end text, the start text, the preset changeTime or today. That date seeds the
 * listener's shared calendar and the end text before the calendar is pushed to pvCustomTime.
 * PickDateStartSelected does the mirror image on the same listener state.
 */
package com.xs.wfm.ui.agent.company

import android.view.View
import android.widget.LinearLayout
import com.xs.template.ext.show
import com.xs.template.ext.takeColor
import com.xs.template.utils.DateUtils
import com.xs.wfm.R
import java.util.Calendar

class PickDateEndSelected(
    private val listener: PickDateCustomListener,
    private val vdStartTime: View?,
    private val vdEndTime: View?
) : Function1<LinearLayout?, Unit> {
    override fun invoke(it: LinearLayout?) {
        listener.tvdLongTime.element?.show()
        listener.typeTime.element = listener.typeEndTime
        vdStartTime?.setBackgroundResource(R.color.cB8B8B8)
        vdEndTime?.setBackgroundResource(R.color.c404040)
        val startTime = listener.tvdStartTime.element?.text?.trim()?.toString()
        val endTime = listener.tvdEndTime.element?.text?.trim()?.toString()
        // Seed the end date from the end text, else the preset date or today, else the start text
        if (!endTime.isNullOrBlank()) {
            // A real end date is parsed as yyyy-MM-dd and kept as it is.
            if (endTime != listener.longTime) {
                listener.calendar.time = DateUtils.string2Date(endTime, "yyyy-MM-dd")
                listener.tvdEndTime.element?.text = endTime
            } else {
                // The long-term marker is not parsed. The long-term label keeps its active colour
                // and the wheel opens on today.
                listener.tvdLongTime.element?.setTextColor(listener.activity.takeColor(R.color.c404040))
                listener.calendar.time = Calendar.getInstance().time
                listener.tvdEndTime.element?.text = endTime
            }
        } else if (startTime.isNullOrBlank()) {
            val changeTime = listener.changeTime.element
            if (changeTime.isNullOrBlank()) {
                listener.calendar.time = Calendar.getInstance().time
                listener.tvdEndTime.element?.text = DateUtils.date2String(listener.calendar.time, "yyyy-MM-dd")
            } else {
                listener.calendar.time = DateUtils.string2Date(changeTime, "yyyy-MM-dd")
                listener.tvdEndTime.element?.text = changeTime
            }
        } else {
            // Only the start is set, so the end text and wheel begin at the start date.
            listener.calendar.time = DateUtils.string2Date(startTime, "yyyy-MM-dd")
            listener.tvdEndTime.element?.text = startTime
        }
        // setDate comes after every branch so the wheel shows whichever date the calendar was
        // given.
        listener.activity.pvCustomTime?.setDate(listener.calendar)
    }
}
