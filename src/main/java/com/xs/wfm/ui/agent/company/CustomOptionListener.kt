/*
 * Wires the cancel and confirm buttons of the option picker's custom layout to the activity's
 * pvCustomOptions picker.
 */
package com.xs.wfm.ui.agent.company

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.CustomListener
import com.xs.template.ext.click
import com.xs.wfm.R

class CustomOptionListener(private val activity: AgentCompanyAuthActivity) : CustomListener {

    override fun customLayout(v: View) {
        v.findViewById<TextView>(R.id.tv_cancel).click {
            activity.pvCustomOptions?.dismiss()
        }
        v.findViewById<TextView>(R.id.tv_confirm).click {
            // returnData runs before dismiss so the selection is handed back first; both calls are
            // skipped if pvCustomOptions is null.
            activity.pvCustomOptions?.returnData()
            activity.pvCustomOptions?.dismiss()
        }
    }
}
