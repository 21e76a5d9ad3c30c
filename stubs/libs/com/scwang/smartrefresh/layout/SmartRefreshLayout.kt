// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not served by any registry: only the members this app calls.
package com.scwang.smartrefresh.layout

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.LinearLayout
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshInternal
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.footer.BallPulseFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Wraps one content view. Dragging down while the content is at its top shows the header and, released far enough,
 * refreshes; dragging up while the content is at its bottom does the same with the footer and loads more. The
 * listeners get this layout and end the run with finishRefresh / finishLoadMore.
 */
class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), RefreshLayout {

    private var content: View? = null
    private var header: RefreshHeader? = null
    private var footer: RefreshFooter? = null
    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var enableRefresh = true
    private var enableLoadMore = false
    /** Set once setEnableLoadMore is called; until then a load-more listener turns loading more on. */
    private var manualLoadMore = false
    private var noMoreData = false
    private var state = RefreshState.None

    private val spinnerHeight = (60 * resources.displayMetrics.density).toInt()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    /** 1 while the header is pulled, -1 while the footer is pulled, 0 otherwise. */
    private var dragging = 0

    init {
        orientation = VERTICAL
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // the content takes all the height the header and footer leave
        content = getChildAt(0)
        content?.let {
            (it.layoutParams as LayoutParams).apply {
                height = 0
                weight = 1f
            }
        }
        if (header == null) setRefreshHeader(ClassicsHeader(context))
        if (footer == null) setRefreshFooter(BallPulseFooter(context))
    }

    fun setRefreshHeader(header: RefreshHeader): RefreshLayout {
        this.header?.let { removeView(it.getView()) }
        this.header = header
        addView(header.getView(), 0, LayoutParams(LayoutParams.MATCH_PARENT, 0))
        return this
    }

    fun setRefreshFooter(footer: RefreshFooter): RefreshLayout {
        this.footer?.let { removeView(it.getView()) }
        this.footer = footer
        addView(footer.getView(), LayoutParams(LayoutParams.MATCH_PARENT, 0))
        return this
    }

    fun setOnRefreshListener(listener: OnRefreshListener): RefreshLayout {
        refreshListener = listener
        return this
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener): RefreshLayout {
        loadMoreListener = listener
        if (!manualLoadMore) enableLoadMore = true
        return this
    }

    override fun setEnableRefresh(enabled: Boolean): RefreshLayout {
        enableRefresh = enabled
        return this
    }

    override fun setEnableLoadMore(enabled: Boolean): RefreshLayout {
        manualLoadMore = true
        enableLoadMore = enabled
        return this
    }

    /** Starts a refresh as if pulled: shows the header and calls the refresh listener; false when one cannot start. */
    fun autoRefresh(): Boolean {
        if (state != RefreshState.None || !enableRefresh) return false
        // Here the header opens and the refresh listener is called at once; the library first
        // animates the header open and calls the listener once the header is fully shown.
        startRefresh()
        return true
    }

    override fun finishRefresh(): RefreshLayout = finish(true, 0, true, null)

    override fun finishRefresh(success: Boolean): RefreshLayout = finish(true, 0, success, null)

    override fun finishRefresh(delayed: Int, success: Boolean, noMoreData: Boolean): RefreshLayout =
        finish(true, delayed, success, noMoreData)

    override fun finishLoadMore(): RefreshLayout = finish(false, 0, true, null)

    override fun finishLoadMore(success: Boolean): RefreshLayout = finish(false, 0, success, null)

    override fun finishLoadMore(delayed: Int, success: Boolean, noMoreData: Boolean): RefreshLayout =
        finish(false, delayed, success, noMoreData)

    /** After [delayed] ms ends a running refresh (or load) and, when given, records whether more data exists. */
    private fun finish(refresh: Boolean, delayed: Int, success: Boolean, noMoreData: Boolean?): RefreshLayout {
        val action = Runnable {
            if (refresh && state == RefreshState.Refreshing) {
                setState(if (success) RefreshState.RefreshFinish else RefreshState.RefreshFailed)
                // Here the header closes right after the finish or failure state is set, so that
                // state is never seen while the header is open; the library keeps the header open
                // with it for a short time first.
                reset()
            } else if (!refresh && state == RefreshState.Loading) {
                setState(if (success) RefreshState.LoadFinish else RefreshState.LoadFailed)
                reset()
            }
            if (noMoreData != null) this.noMoreData = noMoreData
        }
        if (delayed > 0) postDelayed(action, delayed.toLong()) else action.run()
        return this
    }

    private fun startRefresh() {
        noMoreData = false
        setState(RefreshState.Refreshing)
        setSpinnerHeight(header, spinnerHeight)
        refreshListener?.onRefresh(this)
    }

    private fun startLoadMore() {
        setState(RefreshState.Loading)
        setSpinnerHeight(footer, spinnerHeight)
        loadMoreListener?.onLoadMore(this)
    }

    private fun reset() {
        setSpinnerHeight(header, 0)
        setSpinnerHeight(footer, 0)
        setState(RefreshState.None)
    }

    private fun setState(newState: RefreshState) {
        state = newState
        header?.onStateChanged(newState)
        footer?.onStateChanged(newState)
    }

    private fun setSpinnerHeight(spinner: RefreshInternal?, height: Int) {
        val view = spinner?.getView() ?: return
        view.layoutParams.height = height
        view.requestLayout()
    }

    /** Which spinner a drag of [dy] pulls out: 1 header, -1 footer, 0 none. */
    private fun dragDirection(dy: Float): Int {
        val content = content ?: return 0
        return when {
            state != RefreshState.None -> 0
            dy > touchSlop && enableRefresh && !content.canScrollVertically(-1) -> 1
            dy < -touchSlop && enableLoadMore && !noMoreData && !content.canScrollVertically(1) -> -1
            else -> 0
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                dragging = 0
            }
            MotionEvent.ACTION_MOVE -> if (dragging == 0) dragging = dragDirection(ev.y - downY)
        }
        return dragging != 0
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                dragging = 0
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                if (dragging == 0) dragging = dragDirection(dy)
                val pulled = (dragging * dy / 2).toInt().coerceIn(0, spinnerHeight * 2)
                if (dragging == 1) {
                    setSpinnerHeight(header, pulled)
                    setState(if (pulled >= spinnerHeight) RefreshState.ReleaseToRefresh else RefreshState.PullDownToRefresh)
                } else if (dragging == -1) {
                    setSpinnerHeight(footer, pulled)
                    setState(if (pulled >= spinnerHeight) RefreshState.ReleaseToLoad else RefreshState.PullUpToLoad)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                when (state) {
                    RefreshState.ReleaseToRefresh -> startRefresh()
                    RefreshState.ReleaseToLoad -> startLoadMore()
                    RefreshState.PullDownToRefresh, RefreshState.PullUpToLoad -> reset()
                    else -> {}
                }
                dragging = 0
            }
        }
        return true
    }
}
