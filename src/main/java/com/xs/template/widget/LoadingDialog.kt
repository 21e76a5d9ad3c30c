/*
 * A dialog without a title, inflated from uen_dialog_loading, with one text view for its message.
 */
package com.xs.template.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.xs.wfm.R

/**
 * A small dialog with a spinner and an optional message (hidden when empty).
 */
class LoadingDialog(context: Context) : Dialog(context) {

    private val messageView: TextView

    init {
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.uen_dialog_loading)
        messageView = findViewById(R.id.uen_tv_loading_msg)
    }

    fun setMessage(msg: String?) {
        messageView.text = msg
        // Null and "" both hide the message view, so setMessage(null) leaves only the rest of the
        // layout showing.
        messageView.visibility = if (msg.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
