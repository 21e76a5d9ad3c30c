package com.xs.wfm.util

import java.io.File

/**
 * Deletes files recursively: the children go first, then the directory itself, since a directory
 * that still has entries is not removed.
 */
object PicUtil {

    /**
     * Deletes a file, or a directory with everything in it. A missing file is ignored.
     */
    @Suppress("FunctionName")
    fun DeleteFile(file: File) {
        if (!file.exists()) {
            return
        }
        if (file.isDirectory) {
            file.listFiles()?.forEach { DeleteFile(it) }
        }
        file.delete()
    }
}
