// Stand-in for the in-house talnevel utilslib (com.talnevel.utilslib), not published:
// JPEG compression of image bytes as an Rx stream, and Base64 of bytes.
package com.talnevel.utilslib.image.compress

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import io.reactivex.Observable
import java.io.ByteArrayOutputStream

class RxCompress private constructor() {

    /**
     * Decodes the image and re-encodes it as JPEG, lowering the quality in steps of 10 until the
     * result is at most maxKb kilobytes (or the quality reaches 10). Bytes that are no image give
     * an error.
     */
    fun toBytes(bytes: ByteArray, maxKb: Int): Observable<ByteArray> {
        return Observable.fromCallable {
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                ?: throw IllegalArgumentException("bytes are not a decodable image")
            var quality = 100
            var result = encode(bitmap, quality)
            while (result.size > maxKb * 1024 && quality > 10) {
                quality -= 10
                result = encode(bitmap, quality)
            }
            bitmap.recycle()
            result
        }
    }

    private fun encode(bitmap: Bitmap, quality: Int): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        return out.toByteArray()
    }

    companion object {
        private val instance = RxCompress()

        @JvmStatic
        fun get(): RxCompress = instance

        /** Base64 without line breaks; null for null bytes. */
        @JvmStatic
        fun byteToBase64(bytes: ByteArray?): String? {
            return if (bytes == null) null else Base64.encodeToString(bytes, Base64.NO_WRAP)
        }
    }
}
