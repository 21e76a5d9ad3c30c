/*
 * Builds every screen in two parts. uen_activity_base supplies the title bar and a content frame,
 * and the subclass layout from bindLayout is inflated into that frame before initView and initData
 * run, so both can find views in either part. The class also owns one reusable LoadingDialog for
 * short messages. showLoading reapplies the cancelable setting and schedules dismissLoadingTask on
 * a main-thread Handler, and onDestroy cancels that timer and drops the dialog.
 */
package com.xs.template.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.xs.template.widget.LoadingDialog
import com.xs.wfm.R

/**
 * A screen with a title bar (back button, title, right title) above the layout of bindLayout().
 * onCreate inflates the layout, then calls initView() and initData().
 */
abstract class UenBaseActivity : BaseActivity() {

    companion object {
        const val TAG = "UenBaseActivity"

        /** How long a message shown by showLoading stays before it closes by itself. */
        const val LOADING_SHOW_MILLIS = 1500L
    }

    /**
     * These are set in onCreate, so the title setters fail if they are called before
     * super.onCreate.
     */
    private lateinit var titleBar: View
    private lateinit var titleText: TextView
    private lateinit var rightTitleText: TextView

    private var loadingDialog: LoadingDialog? = null
    /**
     * Remembered so that a dialog created later still gets a setting made before the first
     * showLoading.
     */
    private var loadingCancelable = true
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the pending auto-dismiss.
     */
    private val dismissLoadingTask = Runnable { dismissLoading() }

    abstract fun bindLayout(): Int

    abstract fun initView()

    /** Called right after initView. */
    open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.uen_activity_base)
        titleBar = findViewById(R.id.uen_title_bar)
        titleText = findViewById(R.id.uen_tv_title)
        rightTitleText = findViewById(R.id.uen_tv_right_title)
        // The button calls the overridable back(view), which finishes the activity by default.
        findViewById<ImageView>(R.id.uen_iv_back).setOnClickListener { back(it) }
        // attachToRoot true adds the subclass layout straight into the content frame.
        LayoutInflater.from(this).inflate(bindLayout(), findViewById<FrameLayout>(R.id.uen_fl_content), true)
        initView()
        initData()
    }

    /** The title bar's back button. */
    open fun back(view: View) {
        back()
    }

    fun back() {
        finish()
    }

    fun setTitleText(title: String?) {
        // Setting a title also shows a bar that hideTitle had hidden.
        titleBar.visibility = View.VISIBLE
        titleText.text = title
    }

    fun hideTitle() {
        titleBar.visibility = View.GONE
    }

    fun setRightTitleText(text: String?) {
        rightTitleText.text = text
    }

    fun setRightTitleColor(color: Int) {
        rightTitleText.setTextColor(color)
    }

    fun setRightClick(block: () -> Unit) {
        rightTitleText.setOnClickListener { block() }
    }

    /** There is no swipe-back support, so this does nothing. */
    fun setSwipeBackEnable(enable: Boolean) {}

    /** Whether the back key or a touch outside may close the loading dialog. */
    fun setCancelable(cancelable: Boolean) {
        loadingCancelable = cancelable
        loadingDialog?.setCancelable(cancelable)
        loadingDialog?.setCanceledOnTouchOutside(cancelable)
    }

    /**
     * Shows the loading dialog with msg. Callers use it for short notices ("没有更多了") and never
     * dismiss it, so it closes by itself after LOADING_SHOW_MILLIS (or on dismissLoading()).
     */
    fun showLoading(msg: String) {
        // Skipped once the activity is finishing.
        if (isFinishing) return
        val dialog = loadingDialog ?: LoadingDialog(this).also { loadingDialog = it }
        dialog.setCancelable(loadingCancelable)
        dialog.setCanceledOnTouchOutside(loadingCancelable)
        dialog.setMessage(msg)
        dialog.show()
        // Any earlier timer is removed first, so each message gets the full time. Example: a
        // second message shown 1 s after the first stays 1.5 s from its own call, not 0.5 s.
        handler.removeCallbacks(dismissLoadingTask)
        handler.postDelayed(dismissLoadingTask, LOADING_SHOW_MILLIS)
    }

    fun dismissLoading() {
        handler.removeCallbacks(dismissLoadingTask)
        loadingDialog?.dismiss()
    }

    override fun onDestroy() {
        dismissLoading()
        // Drops the dialog along with the activity.
        loadingDialog = null
        super.onDestroy()
    }
}
