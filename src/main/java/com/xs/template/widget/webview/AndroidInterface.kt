/*
 * Default JavaScript bridge for BaseWebActivity pages, meant to be subclassed per app.
 */
package com.xs.template.widget.webview

import android.webkit.JavascriptInterface
import com.xs.template.base.BaseWebActivity

/**
 * The JavaScript bridge of a BaseWebActivity. Apps extend it with their own routes.
 */
open class AndroidInterface(val activity: BaseWebActivity?) {

    /**
     * Called by page scripts with a JSON string naming a native page; this base knows no pages
     * and answers "".
     */
    @JavascriptInterface
    open fun jumpToNative(str: String): String {
        // The page script gets this return value synchronously. Overrides run on the WebView's
        // bridge thread, not the main thread.
        return ""
    }
}
