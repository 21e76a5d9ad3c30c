/*
 * Shows short toasts tinted by type, moving to the main thread when called from another.
 */
package com.xs.template.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import android.widget.Toast

/**
 * A short Toast. The type tints its background where the system still gives text toasts a view
 * (grey for INFO, green for SUCCESS, red for ERROR, with white text); otherwise all look alike.
 */
object CustomToast {
    const val INFO = 0
    const val SUCCESS = 1
    const val ERROR = 2

    /** May be called from any thread; the toast is shown on the main thread. */
    fun show(context: Context, msg: CharSequence?, type: Int = INFO) {
        // Off the main thread, the call re-posts itself to the main looper and returns; the second
        // run passes this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { show(context, msg, type) }
            return
        }
        // The application context keeps the toast from holding on to an activity that may finish
        // first.
        val toast = Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT)
        @Suppress("DEPRECATION")
        toast.view?.let {
            // SRC_IN replaces the background's colours with the tint while keeping its shape and
            // transparency.
            it.background?.setColorFilter(colorOf(type), PorterDuff.Mode.SRC_IN)
            it.findViewById<TextView>(android.R.id.message)?.setTextColor(Color.WHITE)
        }
        toast.show()
    }

    private fun colorOf(type: Int): Int = when (type) {
        // Color.parseColor reads "#AARRGGBB", so all three colours share the same partial opacity
        // and differ only in RGB.
        SUCCESS -> Color.parseColor("#CC2E7D32")
        ERROR -> Color.parseColor("#CCC62828")
        else -> Color.parseColor("#CC424242")
    }
}
