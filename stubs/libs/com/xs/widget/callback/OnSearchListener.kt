// Stand-in for the in-house select-view library (com.xs.widget), not published.
package com.xs.widget.callback

interface OnSearchListener {
    /** The search text changed; items is the whole text. */
    fun onFuzzySearch(items: String)
}
