/*
 * Dismisses the activity's date picker, pvCustomTime, without returning any selected data.
 */
package com.xs.wfm.ui.agent.company

import android.widget.TextView

class PickDateCancelClick(private val listener: PickDateCustomListener) : Function1<TextView?, Unit> {
    override fun invoke(it: TextView?) {
        listener.activity.pvCustomTime?.dismiss()
    }
}
