// Stand-in for the WenldBanner library (com.wenld.wenldbanner), not served by any registry:
// the page factory a WenldBanner asks for each page's view and data binding.
package com.wenld.wenldbanner.helper

import android.content.Context
import android.view.ViewGroup

interface Holder<T> {
    fun createView(context: Context, parent: ViewGroup, pos: Int, viewType: Int): ViewHolder

    fun UpdateUI(context: Context, viewHolder: ViewHolder, position: Int, data: T?)

    fun getViewType(position: Int): Int
}
