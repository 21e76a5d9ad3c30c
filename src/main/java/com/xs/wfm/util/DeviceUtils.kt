/*
 * Supplies a device identifier: the platform ANDROID_ID when it is set, and otherwise a UUID kept
 * Base64-encoded in device.json under the uen_system folder on external storage. saveDeviceUUID
 * writes that file and getDeviceUUID reads it back. Both build the same path from DIR_NAME and
 * FILE_NAME. File errors are logged, not thrown.
 */
package com.xs.wfm.util

import android.content.Context
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import com.xs.template.utils.KLog
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.util.UUID

object DeviceUtils {
    const val TAG = "DeviceUtils"
    /**
     * Both constants start with a slash because they are joined onto the storage root and the
     * folder path with no separator in between.
     */
    const val DIR_NAME = "/uen_system"
    const val FILE_NAME = "/device.json"

    @JvmStatic
    fun getAndroidID(context: Context): String {
        var uuid = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        KLog.i(TAG, "getAndroidID: $uuid")
        // The saved file is tried first and a new UUID is made only after that, so once the file
        // exists a device without ANDROID_ID gets the same ID on every call.
        if (TextUtils.isEmpty(uuid)) {
            uuid = getDeviceUUID()
            if (TextUtils.isEmpty(uuid)) {
                uuid = saveDeviceUUID()
            }
        }
        return uuid
    }

    @JvmStatic
    fun saveDeviceUUID(): String {
        val uuid = UUID.randomUUID().toString()
        try {
            val dir = File(Environment.getExternalStorageDirectory().toString() + DIR_NAME)
            if (dir.exists().not())
                dir.mkdirs()
            var file = File(dir.absolutePath + FILE_NAME)
            if (file.exists().not())
                file.createNewFile()
            FileWriter(file.absoluteFile).let { bw ->
                bw.flush()
                // getDeviceUUID decodes with the same Base64.DEFAULT flag, so the two methods must
                // keep matching encodings.
                bw.write(Base64.encodeToString(uuid.toByteArray(), Base64.DEFAULT))
                bw.close()
            }

        } catch (e: IOException) {
            KLog.i(TAG, "getDeviceUUID: ${e.message}")
            e.printStackTrace()
        }
        // The UUID is returned even when the write failed, so the caller still gets an ID for this
        // call.
        KLog.i(TAG, "saveDeviceUUID: $uuid")
        return uuid
    }

    fun getDeviceUUID(): String {
        try {
            val file = File(Environment.getExternalStorageDirectory().toString() + DIR_NAME + FILE_NAME)
            if (file.exists().not())
                // An empty string means no saved ID, and getAndroidID takes that as the cue to
                // create and save one.
                return ""
            FileReader(file.absolutePath).use {
                var bufferSize = 1024
                val buf = CharArray(bufferSize)
                while (it.read(buf) != -1) {
                    // This returns inside the first loop pass, so only the first read of at most
                    // 1024 characters is decoded.
                    var uuid = String(Base64.decode(String(buf).toByteArray(), Base64.DEFAULT))
                    KLog.i(TAG, "getDeviceUUID: ${uuid}")
                    return uuid
                }

            }
        } catch (e: FileNotFoundException) {
            KLog.i(TAG, "getDeviceUUID: ${e.message}")
            e.printStackTrace()
        }catch (e: IOException) {
            KLog.i(TAG, "getDeviceUUID: ${e.message}")
            e.printStackTrace()
        }

        return ""
    }
}
