// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not served by any registry: only the members this app calls.
package com.scwang.smartrefresh.layout.api

/** The refresh layout as its listeners see it. */
interface RefreshLayout {
    fun setEnableRefresh(enabled: Boolean): RefreshLayout
    fun setEnableLoadMore(enabled: Boolean): RefreshLayout
    fun finishRefresh(): RefreshLayout
    fun finishRefresh(success: Boolean): RefreshLayout
    fun finishRefresh(delayed: Int, success: Boolean, noMoreData: Boolean): RefreshLayout
    fun finishLoadMore(): RefreshLayout
    fun finishLoadMore(success: Boolean): RefreshLayout
    fun finishLoadMore(delayed: Int, success: Boolean, noMoreData: Boolean): RefreshLayout
}
