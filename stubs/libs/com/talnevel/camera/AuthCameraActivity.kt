// Stand-in for the in-house talnevel camera library (com.talnevel.camera), not published.
// The device camera is not rebuilt: the "photo" is an image file named by the starting intent's
// extra "photo_path" (EXTRA_PHOTO_PATH) or, failing that, by the system property "wfm.camera.photo"
// set by a run or test. The activity fills CameraResult from it and finishes at once with
// RESULT_OK, or with RESULT_CANCELED when there is no readable image. The callers' prompt extras
// "left_msg" / "right_msg" describe how to hold the card and need no screen here.
package com.talnevel.camera

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import java.io.File

class AuthCameraActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = intent.getStringExtra(EXTRA_PHOTO_PATH) ?: System.getProperty(PROPERTY_PHOTO)
        val file = path?.let { File(it) }
        val bytes = if (file != null && file.isFile) file.readBytes() else null
        val bitmap = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        if (bytes != null && bitmap != null) {
            CameraResult.bitmap = bitmap
            CameraResult.bytes = bytes
            CameraResult.base64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
            setResult(RESULT_OK)
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        const val EXTRA_PHOTO_PATH = "photo_path"
        const val PROPERTY_PHOTO = "wfm.camera.photo"
    }
}
