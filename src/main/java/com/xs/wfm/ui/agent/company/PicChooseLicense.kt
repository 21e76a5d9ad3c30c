/*
 * Builds the handlers for the licence photo dialog of AgentCompanyAuthActivity; unlike the ID-card
 * dialog, it has no sample images. Album and camera get this object and reach the activity through
 * it.
 */
package com.xs.wfm.ui.agent.company

import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.xs.template.ext.click
import com.xs.wfm.R
import com.xs.wfm.widget.BottomDialog

/**
 * Binds the photo-source bottom dialog: album, camera and close each end by dismissing the dialog.
 */
class PicChooseLicense(val activity: AgentCompanyAuthActivity): (BottomDialog, View) -> Unit {


    override fun invoke(dialog: BottomDialog, v: View) {
        // The button ids are the same ones the other photo dialogs look up.
        val btnAlbum = v.findViewById<Button>(R.id.btn_auth_album)
        val btnCamera = v.findViewById<Button>(R.id.btn_auth_camera)
        // The close icon id comes from com.xs.blf.R, not this app's R.
        val ivClose = v.findViewById<ImageView>(com.xs.blf.R.id.iv_close)
        btnAlbum.click(PicChooseLicenseAlbum(this,dialog)) //相册
        btnCamera.click(PicChooseLicenseCamera(this,dialog)) //拍照
        ivClose.click(PicChooseLicenseClose(dialog)) //关闭
    }
}
