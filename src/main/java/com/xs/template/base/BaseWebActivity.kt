/*
 * Builds on UenBaseActivity: bindLayout supplies the web layout inside the title bar's content
 * frame, and initView, run from onCreate, sets up the WebView before loading the url. The bridge
 * is attached before loadUrl, so scripts on the first page already find window.android. webView is
 * lateinit, so the back and destroy handlers check isInitialized before using it.
 */
package com.xs.template.base

import android.annotation.SuppressLint
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.xs.template.widget.webview.AndroidInterface
import com.xs.wfm.R

/**
 * A screen with one WebView (JavaScript on) that loads the intent's "url" extra. Page scripts
 * reach the app through createJsInterface(), exposed as window.android. The back key steps back
 * through the page history before closing the screen.
 */
abstract class BaseWebActivity : UenBaseActivity() {

    companion object {
        const val KEY_URL = "url"
        const val JS_INTERFACE_NAME = "android"
    }

    lateinit var webView: WebView

    override fun bindLayout(): Int = R.layout.uen_activity_web

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun initView() {
        webView = findViewById(R.id.uen_web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A WebViewClient keeps link navigation inside this WebView instead of handing it to a
        // browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = WebChromeClient()
        webView.addJavascriptInterface(createJsInterface(), JS_INTERFACE_NAME)
        // Without the extra, nothing is loaded and the page stays blank.
        intent.getStringExtra(KEY_URL)?.let { webView.loadUrl(it) }
    }

    /** The object page scripts call; subclasses supply their own bridge. */
    open fun createJsInterface(): AndroidInterface = AndroidInterface(this)

    override fun onBackPressed() {
        if (::webView.isInitialized && webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Releases the WebView before the activity is torn down.
        if (::webView.isInitialized) webView.destroy()
        super.onDestroy()
    }
}
