/*
 * Confirm handler for the date picker that returns data only when both the start and end texts
 * hold a value.
 */
package com.xs.wfm.ui.agent.company

import android.widget.TextView
import com.xs.template.ext.showToast

class PickDateConfirmClick(private val listener: PickDateCustomListener) : Function1<TextView?, Unit> {
    override fun invoke(it: TextView?) {
        val startTime = listener.tvdStartTime.element?.text?.trim()?.toString()
        val endTime = listener.tvdEndTime.element?.text?.trim()?.toString()
        // A null, empty or whitespace-only text counts as unset, so a toast asks for the date
        // range and the picker stays open.
        val sw = (startTime.isNullOrBlank()) || (endTime.isNullOrBlank())
        if (sw) {
            showToast("请选择经营期限时间")
        } else {
            listener.activity.pvCustomTime?.returnData()
            listener.activity.pvCustomTime?.dismiss()

        }
    }
}
