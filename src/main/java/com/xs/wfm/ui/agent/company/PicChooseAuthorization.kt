package com.xs.wfm.ui.agent.company

import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.xs.template.ext.click
import com.xs.wfm.R
import com.xs.wfm.widget.BottomDialog

class PicChooseAuthorization(val activity: AgentCompanyAuthActivity)
    : (BottomDialog, android.view.View) -> Unit {
    override fun invoke(dialog: BottomDialog, v: android.view.View) {
        val album = v.findViewById<View>(R.id.btn_auth_album) as Button
        val camera = v.findViewById<View>(R.id.btn_auth_camera) as Button
        // The close icon's id comes from com.xs.blf.R, not this module's R; each cast throws if
        // the dialog layout lacks that view.
        val close = v.findViewById<View>(com.xs.blf.R.id.iv_close) as ImageView
        album.click(PicChooseAuthorizationAlbum(this, dialog))
        camera.click(PicChooseAuthorizationCamera(this, dialog))
        close.click(PicChooseAuthorizationClose(dialog))
    }
}
