/*
 * Sets up a web screen from its launch intent after the base class has done its own setup, and
 * supplies the JavaScript bridge object that the base class installs.
 */
package com.xs.wfm.webview

import android.graphics.Color
import com.xs.template.base.BaseWebActivity
import com.xs.template.widget.webview.AndroidInterface

/**
 * The app's web page screen: loads the "url" extra (BaseWebActivity), shows the title bar with
 * "SHOW_TITLE_CONTENT" only when "show_title_bar" is true, paints the status bar with
 * "statusBarColor" ("#RRGGBB") when one is given, and lets the page call WfmAndroidInterface as
 * window.android.
 */
class WfmWebviewActivity : BaseWebActivity() {

    override fun initView() {
        // The base setup runs first, so the title and status bar choices below are applied on top
        // of it.
        super.initView()
        if (intent.getBooleanExtra(KEY_SHOW_TITLE_BAR, false)) {
            setTitleText(intent.getStringExtra(KEY_TITLE_CONTENT))
        } else {
            hideTitle()
        }
        val statusBarColor = intent.getStringExtra(KEY_STATUS_BAR_COLOR)
        if (!statusBarColor.isNullOrEmpty()) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, such
            // as "#12".
            window.statusBarColor = Color.parseColor(statusBarColor)
        }
    }

    /**
     * A new bridge is created for each call and bound to this screen.
     */
    override fun createJsInterface(): AndroidInterface = WfmAndroidInterface(this)

    companion object {
        const val KEY_SHOW_TITLE_BAR = "show_title_bar"
        const val KEY_TITLE_CONTENT = "SHOW_TITLE_CONTENT"
        const val KEY_STATUS_BAR_COLOR = "statusBarColor"
    }
}
