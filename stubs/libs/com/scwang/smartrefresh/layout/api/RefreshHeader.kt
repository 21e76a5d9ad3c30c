// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not served by any registry: only the members this app calls.
package com.scwang.smartrefresh.layout.api

/** Shown above the content while pulling down and refreshing. */
interface RefreshHeader : RefreshInternal
