/*
 * Camera choice in the ID-card photo dialog. When storage is mounted, it builds a file Uri in
 * cacheDir, stores it in activity.imageUri and starts PhotoUtil's intent with that Uri. The dialog
 * is then dismissed.
 */
package com.xs.wfm.ui.agent.company

import android.net.Uri
import android.os.Environment
import android.widget.Button
import com.xs.template.ext.showToast
import com.xs.wfm.R
import com.xs.wfm.util.PhotoUtil
import com.xs.wfm.widget.BottomDialog
import java.io.File

class PicChooseIdCardCamera(private val layout: PicChooseIdCard,private val dialog: BottomDialog): (Button) -> Unit {

    override fun invoke(it: Button) {
        val activity = layout.activity
        // Without mounted external storage it only shows a toast and sets no imageUri; the dialog
        // is dismissed either way.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            // A millisecond timestamp name, such as <millis>.jpg, keeps repeated shots apart, in
            // the app's private cache.
            val fileName: String = System.currentTimeMillis().toString() + ".jpg"
            // The path is cacheDir's string, a plain slash and the file name.
            val imgUrl =
                activity.cacheDir.toString() + "/" + fileName
            // The Uri is kept on the activity and also passed with 1.
            activity.imageUri = Uri.fromFile(File(imgUrl))
            // imageUri is a mutable property of the activity, so ?.let reads it again instead of
            // relying on a smart cast.
            activity.imageUri?.let { PhotoUtil.takePhotoWithSystemIntent(layout.activity,  it,1) }
        } else {
            // showToast is called here as an extension on the resource String.
            activity.resources.getString(R.string.please_check_up_SD_card).showToast()
        }
        dialog.dismiss()
    }
}
