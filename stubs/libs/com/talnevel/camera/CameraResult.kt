// Stand-in for the in-house talnevel camera library (com.talnevel.camera), not published:
// the last photo, shared between the camera screen and the screens that upload it.
package com.talnevel.camera

import android.graphics.Bitmap

object CameraResult {
    @JvmStatic
    var bitmap: Bitmap? = null

    @JvmStatic
    var bytes: ByteArray? = null

    /** bytes as Base64 without line breaks. */
    @JvmStatic
    var base64: String? = null
}
