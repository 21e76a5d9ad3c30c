/*
 * Wires the photo-source bottom dialog for AgentCompanyAuthActivity by giving album, camera and
 * close their own handler objects. All three hold the same dialog so each can dismiss it.
 */
package com.xs.wfm.ui.agent.company

import android.widget.Button
import android.widget.ImageView
import com.xs.template.ext.click
import com.xs.wfm.R
import com.xs.wfm.widget.BottomDialog

class PicChooseAuthorization(val activity: AgentCompanyAuthActivity)
    : (BottomDialog, android.view.View) -> Unit {
    override fun invoke(dialog: BottomDialog, v: android.view.View) {
        val album = v.findViewById<Button>(R.id.btn_auth_album)
        val camera = v.findViewById<Button>(R.id.btn_auth_camera)
        // The close icon's id comes from com.xs.blf.R, not this module's R.
        val close = v.findViewById<ImageView>(com.xs.blf.R.id.iv_close)
        // Album and camera get this object rather than the activity, and reach the activity
        // through its activity field.
        album.click(PicChooseAuthorizationAlbum(this, dialog))
        camera.click(PicChooseAuthorizationCamera(this, dialog))
        close.click(PicChooseAuthorizationClose(dialog))
    }
}
