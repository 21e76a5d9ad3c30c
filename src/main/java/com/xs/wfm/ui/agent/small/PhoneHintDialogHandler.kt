/*
 * Binds a hint dialog's view. As an object, one stateless instance serves every dialog it is
 * given.
 */
package com.xs.wfm.ui.agent.small

import android.app.Dialog
import android.view.View
import android.widget.TextView

import com.xs.template.ext.click
import com.xs.wfm.R

/**
 * Only the OK button is wired here, and it just closes the hint dialog.
 */
internal object PhoneHintDialogHandler : (Dialog, View) -> Unit {
    override fun invoke(dialog: Dialog, view: View) {
        val tvOk = view.findViewById<TextView>(R.id.tv_ok)
        // tv_ok comes from this module's R.
        tvOk click {
            dialog.dismiss()
        }
    }

}
