/*
 * Listens for the download-complete broadcast and then shows a toast and opens a PDF at one fixed
 * path on external storage.
 */
package com.xs.wfm.util

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Environment
import com.xs.template.ext.showToast
import com.xs.template.widget.CustomToast
import java.io.File

class DownloadCompleteReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
            // The path is fixed and is not taken from the download ID in the intent.
            val path =
                Environment.getExternalStorageDirectory().path.toString() + "/XsDownload/authorization_template.pdf"
            showToast("已下载到手机路径：$path",CustomToast.SUCCESS)

            val file = File(path)
            UenUtils.openDownloadPdf(context, file)
        }
    }
}
