/*
 * Supplies the custom layout for a bigkoo pickerview time picker. It binds the title, cancel and
 * confirm views to the activity's pvCustomTime.
 */
package com.xs.wfm.ui.agent.small

import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.listener.CustomListener
import com.xs.template.ext.click
import com.xs.wfm.R

/**
 * Supplies the picker's custom header, with a title set for each use.
 */
internal class PickDateCustomListener(val activity: AgentSmallAuthActivity, private val title: String) :
        CustomListener {
    /**
     * pvCustomTime is read only when a button is tapped, not here, so it just has to be stored on
     * the activity before the user taps.
     */
    override fun customLayout(v: View) {
        val tvTitle = v.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title

        /*3.设置自定义布局中取消按钮事件。*/
        val tvBillCancel = v.findViewById<TextView>(R.id.tv_bill_cancel)
        tvBillCancel click {
            // If pvCustomTime is null, the click does nothing.
            activity.pvCustomTime?.dismiss()
        }
        /*4.设置自定义布局中确认按钮事件*/
        val tvBillConfirm = v.findViewById<TextView>(R.id.tv_bill_confirm)
        tvBillConfirm click {
            // returnData passes the current wheel value to the time-select listener, so it must
            // run before dismiss.
            activity.pvCustomTime?.returnData()
            activity.pvCustomTime?.dismiss()
        }
    }

}
