/*
 * Close-icon handler for the ID-card photo dialog; it holds only the dialog, never the activity.
 */
package com.xs.wfm.ui.agent.company

import android.widget.ImageView
import com.xs.wfm.widget.BottomDialog

class PicChooseIdCardClose(private val dialog: BottomDialog): (ImageView) -> Unit {
    /**
     * Only dismisses; activity state is left as it was.
     */
    override fun invoke(it: ImageView) {
        dialog.dismiss()
    }
}
