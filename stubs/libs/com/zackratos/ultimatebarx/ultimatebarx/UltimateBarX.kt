// Stand-in for UltimateBarX (com.zackratos.ultimatebarx), not served by any registry: only the members this app calls.
package com.zackratos.ultimatebarx.ultimatebarx

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** Colours an activity's status bar and navigation bar. */
object UltimateBarX {
    /** A fresh setting for [activity]'s bars. */
    @JvmStatic
    fun with(activity: Activity) = BarOperator(activity)

    /** The same as [with]: the setting starts fresh on each call. */
    @JvmStatic
    fun get(activity: Activity) = BarOperator(activity)
}

class BarOperator internal constructor(private val activity: Activity) {
    private var color = Color.TRANSPARENT
    /** Whether the content is laid out behind the bar. */
    private var fitWindow = true

    /** A transparent bar with the content drawn behind it. */
    fun transparent(): BarOperator {
        color = Color.TRANSPARENT
        fitWindow = false
        return this
    }

    /** A bar of the colour resource [res], with the content below it. */
    fun colorRes(@ColorRes res: Int): BarOperator {
        color = ContextCompat.getColor(activity, res)
        fitWindow = true
        return this
    }

    fun applyStatusBar() {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        setLayoutFlags(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    fun applyNavigationBar() {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.navigationBarColor = color
        setLayoutFlags(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
    }

    @Suppress("DEPRECATION")
    private fun setLayoutFlags(behindBar: Int) {
        val decor = activity.window.decorView
        var flags = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        flags = if (fitWindow) flags and behindBar.inv() else flags or behindBar
        decor.systemUiVisibility = flags
    }
}

/** Adds the status bar's height to the top padding, for a view drawn behind a transparent status bar. */
fun View.addStatusBarTopPadding() {
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    val statusBarHeight = if (id > 0) resources.getDimensionPixelSize(id) else 0
    setPadding(paddingLeft, paddingTop + statusBarHeight, paddingRight, paddingBottom)
}
