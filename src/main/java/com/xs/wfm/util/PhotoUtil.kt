/*
 * Starts the two system picture sources for a result: the gallery picker and the camera. The two
 * methods share a name and differ only by the imageUri parameter.
 */
package com.xs.wfm.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.xs.wfm.base.XsConstant
import java.io.File

/**
 * Opens the system album or camera; the picture comes back in the caller's onActivityResult
 * under requestCode.
 */
object PhotoUtil {

    /**
     * Album: the picked image's Uri comes back as the result Intent's data.
     */
    fun takePhotoWithSystemIntent(activity: Activity, requestCode: Int) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Camera: the photo is written to imageUri, which the caller keeps to read it back. A file Uri
     * reaches the camera through the app's FileProvider, with the grant flags below.
     */
    fun takePhotoWithSystemIntent(activity: Activity, imageUri: Uri, requestCode: Int) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Only a file: Uri is wrapped into a content Uri through FileProvider; any other scheme is
        // passed as is. For a file Uri, path must be non-null or !! throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, if (imageUri.scheme != "file") imageUri else
            FileProvider.getUriForFile(activity, XsConstant.FILE_PROVIDER_AUTHORITY, File(imageUri.path!!)))
        // The grants let the camera app write to, and read, the content Uri it was given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivityForResult(intent, requestCode)
    }
}
