/*
 * Album choice in the authorization photo dialog: it starts PhotoUtil's system intent for the
 * activity, then dismisses the dialog.
 */
package com.xs.wfm.ui.agent.company

import android.widget.Button
import com.xs.wfm.util.PhotoUtil
import com.xs.wfm.widget.BottomDialog

class PicChooseAuthorizationAlbum(private val layout: PicChooseAuthorization, private val dialog: BottomDialog): (Button) -> Unit {

    /**
     * Passes 0 with no target Uri, unlike the camera handler's 1.
     */
    override fun invoke(it: Button) {
        PhotoUtil.takePhotoWithSystemIntent(layout.activity, 0)
        dialog.dismiss()
    }
}
