/*
 * View helpers: a click handler that drops repeated taps and one that does not, visibility
 * toggles, keyboard hiding, Picasso image loading and compound drawable setters, most with a
 * null-tolerant @JvmName form for Java. The click handler keeps its last-click time in a local
 * variable captured by the listener. Each click() call therefore starts with no interval, and
 * separate views never share one.
 */
package com.xs.template.ext

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso

/** Taps on the same view closer together than this count once (click only). */
const val CLICK_INTERVAL_MILLIS = 500L

/**
 * Sets the click listener; block gets the view. A second tap within CLICK_INTERVAL_MILLIS of the
 * last handled one is ignored, so a double tap does not run block twice.
 */
infix fun <V : View> V.click(block: (V) -> Unit) {
    // Captured by the listener below, so the time lives as long as that listener.
    var lastClick: Long? = null
    setOnClickListener {
        // elapsedRealtime does not follow wall-clock changes, so setting the device clock cannot
        // block or repeat a click.
        val now = SystemClock.elapsedRealtime()
        val last = lastClick
        // Example: taps at 0, 300 and 600 ms run block at 0 and 600 ms. The 300 ms tap is dropped
        // and does not restart the interval.
        if (last == null || now - last >= CLICK_INTERVAL_MILLIS) {
            lastClick = now
            block(this)
        }
    }
}

@JvmName("clickView")
fun <V : View> click(view: V, block: (V) -> Unit) {
    view.click(block)
}

/** Like click, but every tap runs block. */
fun <V : View> V.clickNoDelay(block: (V) -> Unit) {
    setOnClickListener { block(this) }
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

@JvmName("showView")
fun show(view: View?) {
    view?.show()
}

@JvmName("hideView")
fun hide(view: View?) {
    view?.hide()
}

fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Hides the soft keyboard for the window this view belongs to.
    imm.hideSoftInputFromWindow(windowToken, 0)
}

@JvmName("hideKeyboardOf")
fun hideKeyboard(view: View?) {
    view?.hideKeyboard()
}

/**
 * Loads the image at url. While loading, on failure, and for a null or blank url the view shows
 * placeholder (0 = none; a blank url then leaves the view as it is).
 */
fun ImageView.showImage(url: String?, placeholder: Int = 0) {
    if (url.isNullOrBlank()) {
        if (placeholder != 0) setImageResource(placeholder)
        return
    }
    val request = Picasso.get().load(url)
    if (placeholder != 0) {
        // The same resource serves as both the placeholder and the error image.
        request.placeholder(placeholder).error(placeholder)
    }
    request.into(this)
}

fun TextView.setDrawableTop(drawable: Drawable?) {
    val d = compoundDrawables
    // compoundDrawables is ordered left, top, right, bottom. The other three are passed back
    // unchanged and sized to their intrinsic bounds.
    setCompoundDrawablesWithIntrinsicBounds(d[0], drawable, d[2], d[3])
}

fun TextView.setDrawableRight(drawable: Drawable?) {
    val d = compoundDrawables
    // Same as setDrawableTop, but replaces the right slot.
    setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], drawable, d[3])
}
