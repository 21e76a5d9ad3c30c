/*
 * Wraps a plain Dialog rather than extending one. Each constructor builds the dialog with a theme,
 * sets whether it can be cancelled and installs an inflated layout. handle and show then act on
 * that dialog and return it.
 */
package com.xs.wfm.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.xs.wfm.R

class CommonDialog {
    private val dialog: Dialog
    private val content: View

    constructor(context: Context, layoutId: Int = R.layout.hint_common, cancelable: Boolean = true) {
        dialog = Dialog(context, R.style.Theme_AppCompat_Dialog_Alert)
        // cancelable decides whether the back key can dismiss the dialog.
        dialog.setCancelable(cancelable)
        content = LayoutInflater.from(context).inflate(layoutId, null)
        dialog.setContentView(content)
    }

    /**
     * Works like the first constructor, but takes a caller-chosen theme instead of the alert
     * theme.
     */
    constructor(context: Context, style: Int, layoutId: Int = R.layout.hint_common, cancelable: Boolean = true) {
        dialog = Dialog(context, style)
        dialog.setCancelable(cancelable)
        content = LayoutInflater.from(context).inflate(layoutId, null)
        dialog.setContentView(content)
    }

    /**
     * Returns the wrapped Dialog, not this wrapper, so calls chained after handle go to Dialog
     * methods such as show.
     */
    fun handle(callback: Dialog.(view: View) -> Unit): Dialog {
        callback.invoke(dialog, content)
        return dialog
    }

    /** The same for a two-parameter lambda, `handle { dialog, view -> }`, whose body keeps its outer receiver. */
    fun handle(callback: Handler): Dialog {
        callback.handle(dialog, content)
        return dialog
    }

    fun interface Handler {
        fun handle(dialog: Dialog, view: View)
    }

    fun show(): Dialog {
        dialog.show()
        return dialog
    }
}
