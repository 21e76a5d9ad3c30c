// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not served by any registry: only the members this app calls.
package com.scwang.smartrefresh.layout.constant

enum class RefreshState {
    None,
    PullDownToRefresh, ReleaseToRefresh, Refreshing, RefreshFinish, RefreshFailed,
    PullUpToLoad, ReleaseToLoad, Loading, LoadFinish, LoadFailed
}
