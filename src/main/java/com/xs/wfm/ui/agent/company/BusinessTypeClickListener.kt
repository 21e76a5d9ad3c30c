/*
 * Click handler for a layout on AgentCompanyAuthActivity: it hides the keyboard, calls the auth
 * view model's getMccInfo, and opens the activity's picker from that callback.
 */
package com.xs.wfm.ui.agent.company

import android.widget.LinearLayout
import com.xs.template.ext.hideKeyboard

class BusinessTypeClickListener(private val activity: AgentCompanyAuthActivity) : Function1<LinearLayout, Unit> {

    override fun invoke(llAcc: LinearLayout) {
        llAcc.hideKeyboard()
        // The keyboard is hidden first. The picker opens only once getMccInfo's callback runs.
        activity.authViewModel.getMccInfo {
            activity.showMccPicker()
        }
    }
}
