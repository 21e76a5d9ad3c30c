/*
 * Turns image bytes into bitmaps, then scales or rotates them with a Matrix applied to the whole
 * source. Each transform produces a new bitmap, and a null bitmap passes through.
 */
package com.xs.wfm.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix

/**
 * Bitmap helpers for the photo screens. A null input gives a null result.
 */
object BitmapUtil {

    /**
     * Decodes image bytes (JPEG/PNG); null when the bytes are null, empty or not an image.
     */
    fun bytes2Bimap(bytes: ByteArray?): Bitmap? {
        if (bytes == null || bytes.isEmpty()) {
            return null
        }
        // decodeByteArray itself returns null for bytes it cannot decode.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * Scales the bitmap to newWidth x newHeight (aspect ratio not kept). A size of 0 or less
     * (the container not laid out yet) returns the bitmap unscaled.
     */
    fun zoomImage(bitmap: Bitmap?, newWidth: Int, newHeight: Int): Bitmap? {
        if (bitmap == null || newWidth <= 0 || newHeight <= 0) {
            return bitmap
        }
        val matrix = Matrix()
        // A 400x200 bitmap resized to 200x200 scales x by 0.5 and y by 1.0, so it is squeezed
        // horizontally.
        matrix.postScale(newWidth.toFloat() / bitmap.width, newHeight.toFloat() / bitmap.height)
        // filter=true smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Rotates the bitmap by degrees (negative = anticlockwise).
     */
    fun rotate(bitmap: Bitmap?, degrees: Int): Bitmap? {
        if (bitmap == null) {
            return null
        }
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        // The output takes the rotated bounds, so 90 degrees turns a 400x200 bitmap into 200x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
