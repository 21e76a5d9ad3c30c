/*
 * Wires the ID-card photo-source bottom dialog for AgentCompanyAuthActivity. It sets the sample
 * images from activity.photoType, then gives album, camera and close their own handler objects.
 * Each handler holds the same dialog to dismiss, and album and camera reach the activity through
 * this object.
 */
package com.xs.wfm.ui.agent.company

import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.xs.template.ext.click
import com.xs.wfm.R
import com.xs.wfm.widget.BottomDialog

/**
 * Same as PicChooseLicense, plus sample images that depend on activity.photoType.
 */
class PicChooseIdCard(val activity: AgentCompanyAuthActivity): (BottomDialog, View) -> Unit {


    override fun invoke(dialog: BottomDialog, v: View) {
        val btnAlbum = v.findViewById<Button>(R.id.btn_auth_album)
        val btnCamera = v.findViewById<Button>(R.id.btn_auth_camera)
        val ivClose = v.findViewById<ImageView>(com.xs.blf.R.id.iv_close)
        // Both sample views use this module's R, while the close icon uses com.xs.blf.R.
        val idCardAuth = v.findViewById<ImageView>(R.id.iv_sample_auth)
        val idCardBottomAuth = v.findViewById<ImageView>(R.id.iv_sample_bottom_auth)

        // photoType "2" shows the front samples; any other value shows the back ones. Both images
        // are always set, so no layout default shows through.
        if (activity.photoType == "2") {
            idCardAuth.setImageResource(R.drawable.ic_idcard_front)
            idCardBottomAuth.setImageResource(R.drawable.ic_sample_front)
        } else {
            idCardAuth.setImageResource(R.drawable.ic_idcard_back)
            idCardBottomAuth.setImageResource(R.drawable.ic_sample_back)
        }


        // photoType is read once, while the dialog is built, so a later change does not update the
        // samples shown.
        btnAlbum.click(PicChooseIdCardAlbum(this,dialog)) //相册
        btnCamera.click(PicChooseIdCardCamera(this,dialog)) //拍照
        ivClose.click(PicChooseIdCardClose(dialog)) //关闭
    }
}
