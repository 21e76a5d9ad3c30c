// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not served by any registry: only the members this app calls.
package com.scwang.smartrefresh.layout.api

/** Shown below the content while pulling up and loading more. */
interface RefreshFooter : RefreshInternal
