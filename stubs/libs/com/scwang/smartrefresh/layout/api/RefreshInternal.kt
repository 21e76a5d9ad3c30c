// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not served by any registry: only the members this app calls.
package com.scwang.smartrefresh.layout.api

import android.view.View
import com.scwang.smartrefresh.layout.constant.RefreshState

/** A header or footer: the view the layout shows while pulling, refreshing or loading. */
interface RefreshInternal {
    /**
     * The library's interface has more members than these two, such as getSpinnerStyle and
     * onFinish.
     */
    fun getView(): View

    /** Called as the drag, refresh or load moves from state to state. */
    fun onStateChanged(state: RefreshState)
}
