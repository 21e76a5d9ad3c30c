// Stand-in for the WenldBanner library (com.wenld.wenldbanner), not served by any registry:
// holds one banner page's inflated view and finds its child views.
package com.wenld.wenldbanner.helper

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class ViewHolder(val context: Context, val convertView: View, val viewType: Int) {

    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <V : View> getView(viewId: Int): V {
        var view = views.get(viewId)
        if (view == null) {
            view = convertView.findViewById(viewId)
            views.put(viewId, view)
        }
        return view as V
    }

    fun setText(viewId: Int, text: CharSequence?): ViewHolder {
        getView<TextView>(viewId).text = text
        return this
    }

    fun setBackgroundColor(viewId: Int, color: Int): ViewHolder {
        getView<View>(viewId).setBackgroundColor(color)
        return this
    }

    companion object {
        /** Inflates layoutId into a page view (not attached: the banner adds it to its pager). */
        @JvmStatic
        fun createViewHolder(context: Context, parent: ViewGroup, layoutId: Int, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(context).inflate(layoutId, parent, false)
            return ViewHolder(context, itemView, viewType)
        }
    }
}
