/*
 * Binds the ID-card photo-source bottom dialog for AgentSmallAuthActivity with inline click
 * lambdas. The sample images follow activity.photoType. Album starts PhotoUtil's intent with 0,
 * and camera builds a cache-file Uri on the activity and starts the intent with 1. Close only
 * dismisses, and every button ends by dismissing the dialog.
 */
package com.xs.wfm.ui.agent.small

import android.os.Environment
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.xs.template.ext.click
import com.xs.template.ext.showToast
import com.xs.wfm.R
import com.xs.wfm.util.PhotoUtil
import com.xs.wfm.widget.BottomDialog

import java.io.File

internal class PicChooseIdCard(private val activity: AgentSmallAuthActivity) :
        (BottomDialog, View) -> Unit {
    override fun invoke(dialog: BottomDialog, v: View) {
        val btnAlbum = v.findViewById<Button>(R.id.btn_auth_album)
        val btnPhoto = v.findViewById<Button>(R.id.btn_auth_camera)
        // The close icon's id comes from com.xs.blf.R, while the other views use this module's R.
        val ivClose = v.findViewById<ImageView>(com.xs.blf.R.id.iv_close)

        val ivSampleAuth = v.findViewById<ImageView>(R.id.iv_sample_auth)
        val ivSampleBottomAuth = v.findViewById<ImageView>(R.id.iv_sample_bottom_auth)
        // photoType "2" shows the front-side samples. Any other value shows the back-side samples.
        if (activity.photoType == "2") {
            ivSampleAuth.setImageResource(R.drawable.ic_idcard_front)
            ivSampleBottomAuth.setImageResource(R.drawable.ic_sample_front)
        } else {
            ivSampleAuth.setImageResource(R.drawable.ic_idcard_back)
            ivSampleBottomAuth.setImageResource(R.drawable.ic_sample_back)
        }
        btnAlbum click {
            // Request code 0 marks the album and 1 marks the camera, so the result handler can
            // tell them apart.
            PhotoUtil.takePhotoWithSystemIntent(activity, 0)
            dialog.dismiss()
        }

        btnPhoto click {
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                // The file name comes from the current millis, such as 1700000000000.jpg, in the
                // app's private cache.
                val imagePath = System.currentTimeMillis()
                        .toString() + ".jpg"
                // cacheDir is read when the button is tapped, not when the dialog is built; the
                // path is its string, a slash and the file name.
                val imageFilePath = activity.cacheDir
                        .toString() + "/" + imagePath
                // Kept on the activity so the captured file can be found when the result returns.
                activity.imageUri = Uri.fromFile(File(imageFilePath))
                // imageUri is a mutable property of the activity, so ?.let reads it again instead
                // of relying on a smart cast.
                activity.imageUri?.let {
                    PhotoUtil.takePhotoWithSystemIntent(activity, it, 1)
                }
            } else {
                // Here showToast is called as a top-level function taking the string, not as a
                // String extension.
                showToast(activity.resources.getString(R.string.please_check_up_SD_card))
            }
            // The dialog closes whether or not the camera was started.
            dialog.dismiss()

        }

        ivClose click {
            dialog.dismiss()

        }
    }

}
