// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not served by any registry: only the members this app calls.
package com.scwang.smartrefresh.layout.header

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.constant.RefreshState

/** A header that says what the pull will do, or that the refresh is running. */
class ClassicsHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), RefreshHeader {

    /**
     * This stub shows only a line of text, while the library's header also has an arrow, a
     * progress image and the time of the last update.
     */
    private val title = TextView(context)

    init {
        gravity = Gravity.CENTER
        title.setTextColor(Color.parseColor("#666666"))
        title.text = "下拉可以刷新"
        addView(title)
    }

    override fun getView(): View = this

    override fun onStateChanged(state: RefreshState) {
        when (state) {
            RefreshState.PullDownToRefresh -> title.text = "下拉可以刷新"
            RefreshState.ReleaseToRefresh -> title.text = "释放立即刷新"
            RefreshState.Refreshing -> title.text = "正在刷新..."
            RefreshState.RefreshFinish -> title.text = "刷新完成"
            RefreshState.RefreshFailed -> title.text = "刷新失败"
            else -> {}
        }
    }
}
