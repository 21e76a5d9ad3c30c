/*
 * Click handler for the ID expiry row on AgentSmallAuthActivity. It opens a bottom choice dialog
 * from dialog_auth_info. One option starts the activity's date picker, and the other fills
 * tv_id_end_time with a fixed long-term text. Every option, cancel included, dismisses the dialog
 * first.
 */
package com.xs.wfm.ui.agent.small

import android.widget.LinearLayout
import android.widget.TextView

import com.xs.template.ext.click
import com.xs.template.ext.hideKeyboard
import com.xs.wfm.R
import com.xs.wfm.widget.BottomDialog

internal class IdEndTimeClickListener(val activity: AgentSmallAuthActivity) : (LinearLayout) -> Unit {
    override fun invoke(layout: LinearLayout) {
        // Hide the soft keyboard first so it does not stay over the bottom dialog.
        hideKeyboard(layout)
        // handle binds the views before show is called, and a new dialog is built on every click.
        BottomDialog(
                activity,
                R.layout.dialog_auth_info
        ).handle { dialog, v ->

            val tvCancel = v.findViewById<TextView>(com.xs.blf.R.id.tv_cancel)
            tvCancel click {
                dialog.dismiss()
            }

            val tvPickDate = v.findViewById<TextView>(R.id.tv_v1)
            tvPickDate click {

                // The choice dialog is closed before the date picker opens, so two dialogs never
                // stack.
                dialog.dismiss()
                // The target TextView is looked up on the activity, not in the dialog view v.
                val tvEndTime = activity.findViewById<TextView>(R.id.tv_id_end_time)
                // Picks the expiry date and writes it into tv_id_end_time.
                activity.pickDateDialog(tvEndTime ,"失效时间")
            }

            // The second option sets a fixed long-term text instead of a date.
            val tvLongTerm = v.findViewById<TextView>(R.id.tv_v2)
            tvLongTerm click {

                dialog.dismiss()
                val tvEndTime = activity.findViewById<TextView>(R.id.tv_id_end_time)
                tvEndTime.text = "长期"
            }


        }.show()
    }

}
