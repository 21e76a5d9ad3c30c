/*
 * Marks the end date as long-term by colouring the long-term label active and writing the longTime
 * marker into the end text.
 */
package com.xs.wfm.ui.agent.company

import android.widget.TextView
import com.xs.template.ext.takeColor
import com.xs.wfm.R

class PickDateLongTermClick(private val listener: PickDateCustomListener) : Function1<TextView, Unit> {
    override fun invoke(it: TextView) {
        listener.tvdLongTime.element?.setTextColor(listener.activity.takeColor(R.color.c404040))
        listener.tvdEndTime.element?.text = listener.longTime
    }
}
