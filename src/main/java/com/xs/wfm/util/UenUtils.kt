package com.xs.wfm.util

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import com.xs.template.ext.showToast
import java.io.File

/**
 * Handles downloaded files. It queues a download through the system DownloadManager into a fixed
 * external folder, cancels one by the id that call returned, and opens a PDF in another app. The
 * id from downloadFile must be kept by the caller to pass to clearCurrentTask later.
 */
object UenUtils {

    /**
     * Directory under external storage where downloads land; DownloadCompleteReceiver and the
     * company screen read the template from there.
     */
    private const val DOWNLOAD_DIR = "XsDownload"

    /**
     * Opens a PDF with a viewer app, through the app's FileProvider on API 24+.
     */
    fun openDownloadPdf(context: Context, file: File) {
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is packageName + ".fileprovider". getUriForFile throws unless a
            // provider with that authority is declared and the file lies under one of its
            // configured paths.
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/pdf")
        // NEW_TASK lets a non-activity Context start the viewer; the read grant lets the viewer
        // open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // With no app able to show PDFs, a toast is shown instead of the exception
            // propagating.
            showToast("未找到可打开PDF的应用")
        }
    }

    /**
     * Queues url with the system DownloadManager into <external>/XsDownload/fileName, with a
     * notification; returns the download id (used by clearCurrentTask).
     */
    fun downloadFile(context: Context, url: String, fileName: String): Long {
        val dir = File(Environment.getExternalStorageDirectory(), DOWNLOAD_DIR)
        if (!dir.exists()) {
            // The folder is created before enqueue because the destination Uri points inside it.
            dir.mkdirs()
        }
        val request = DownloadManager.Request(Uri.parse(url))
        request.setTitle(fileName)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationUri(Uri.fromFile(File(dir, fileName)))
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // enqueue returns at once with the id; the transfer itself runs in the system service.
        return manager.enqueue(request)
    }

    /**
     * Cancels the download with this id and removes its partial file.
     */
    fun clearCurrentTask(context: Context, downloadId: Long) {
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        manager.remove(downloadId)
    }
}
