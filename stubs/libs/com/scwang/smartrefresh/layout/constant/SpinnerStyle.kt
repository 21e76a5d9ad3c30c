// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not served by any registry: only the members this app calls.
package com.scwang.smartrefresh.layout.constant

/** How a header or footer follows the drag. */
enum class SpinnerStyle {
    Translate, Scale, FixedBehind, FixedFront, MatchLayout
}
