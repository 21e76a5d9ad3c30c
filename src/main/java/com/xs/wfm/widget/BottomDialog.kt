/*
 * A full-width dialog pinned to the screen bottom. The constructor sets up the window first, then
 * inflates and installs the layout that handle later passes to setup code.
 */
package com.xs.wfm.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import com.xs.wfm.R

class BottomDialog : AppCompatDialog {
    private val content: View

    constructor(context: Context, resId: Int, style: Int = R.style.shwoBottonDialog) : super(context) {
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(style)
        window?.decorView?.setPadding(0, 0, 0, 0)

        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT //设置宽度
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.horizontalMargin = 0f
        lp?.verticalMargin = 0f
        window?.attributes = lp
        // Keeps the decor view at least as wide as the display, for example 1080 pixels on a
        // 1080-pixel-wide screen.
        window?.decorView?.minimumWidth = context.resources.displayMetrics.widthPixels
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        // The layout is inflated without a parent, so the layout root's own layout parameters are
        // not applied.
        content = LayoutInflater.from(context).inflate(resId, null)
        setContentView(content)
    }

    /**
     * Runs callback with this dialog as the receiver and the inflated view as the argument, then
     * returns this so calls can chain.
     */
    fun handle(callback: BottomDialog.(view: View) -> Unit): BottomDialog {
        callback.invoke(this, content)
        return this
    }

    /** The same for a two-parameter lambda, `handle { dialog, view -> }`, whose body keeps its outer receiver. */
    fun handle(callback: Handler): BottomDialog {
        callback.handle(this, content)
        return this
    }

    fun interface Handler {
        fun handle(dialog: BottomDialog, view: View)
    }

}
