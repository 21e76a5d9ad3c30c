/*
 * Resource and inflate shortcuts for Context, with Java-callable forms, plus one loading dialog
 * shared by all requests through a count. showLoadingDialog and dismissLoadingDialog read and
 * change loadingCount and loadingDialog only inside posts to the main thread, so these two
 * top-level variables are always touched from that one thread.
 */
package com.xs.template.ext

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.xs.template.UenApp
import com.xs.template.widget.LoadingDialog

fun Context.takeColor(@ColorRes res: Int): Int = ContextCompat.getColor(this, res)

@JvmName("takeColorOf")
fun takeColor(context: Context, @ColorRes res: Int): Int = context.takeColor(res)

fun Context.drawable(@DrawableRes res: Int): Drawable? = ContextCompat.getDrawable(this, res)

/** Inflates the layout without a parent. */
fun Context.inflate(@LayoutRes res: Int): View = LayoutInflater.from(this).inflate(res, null)

/** The loading dialog of asyncRequest/apiCall and how many requests are using it. */
private var loadingDialog: LoadingDialog? = null
private var loadingCount = 0

/**
 * Shows a loading dialog on the top activity (UenApp.getTopTask()), if there is one. May be
 * called from any thread: the work is posted to the main thread, in call order. Each call is
 * matched by one dismissLoadingDialog(); the dialog closes when the last request ends.
 */
fun showLoadingDialog() {
    Handler(Looper.getMainLooper()).post {
        // The count rises even when no activity can host the dialog, so it still matches the later
        // dismissLoadingDialog.
        loadingCount++
        val current = loadingDialog
        // A visible dialog on a live activity is shared. Otherwise a new dialog is built on the
        // current top activity.
        if (current != null && current.isShowing && current.ownerActivity?.isDestroyed != true) {
            return@post
        }
        val activity = topActivity() ?: return@post
        loadingDialog = LoadingDialog(activity).apply {
            setCancelable(false)
            setMessage(null)
            show()
        }
    }
}

fun dismissLoadingDialog() {
    Handler(Looper.getMainLooper()).post {
        // The count never goes below zero, so an extra dismiss cannot offset a later show.
        // Example: two shows and one dismiss leave 1, and the dialog stays.
        if (loadingCount > 0) loadingCount--
        if (loadingCount > 0) return@post
        val dialog = loadingDialog ?: return@post
        // Cleared before dismissing, so the next show always builds a new dialog.
        loadingDialog = null
        val owner = dialog.ownerActivity
        // A dialog whose activity is already destroyed is not dismissed.
        if (dialog.isShowing && owner?.isDestroyed != true) {
            dialog.dismiss()
        }
    }
}

private fun topActivity(): Activity? {
    // Only an activity that is neither finishing nor destroyed may host the dialog.
    if (UenApp.activities.isEmpty()) return null
    return UenApp.getTopTask()?.takeIf { !it.isFinishing && !it.isDestroyed }
}
