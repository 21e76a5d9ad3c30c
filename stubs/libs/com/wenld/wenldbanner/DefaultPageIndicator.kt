// Stand-in for the WenldBanner library (com.wenld.wenldbanner), not served by any registry:
// a row of dots, one per banner page, the current page drawn with the focused drawable.
package com.wenld.wenldbanner

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

class DefaultPageIndicator<T>(context: Context) : LinearLayout(context), PageIndicatorListener<T> {

    /** [normal, focused] drawable resources. */
    private var indicatorIds = IntArray(2)
    private var selected = 0

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setPageIndicator(pageIndicatorIds: IntArray) {
        indicatorIds = pageIndicatorIds
        updateDots()
    }

    override fun onDataChanged(datas: List<T>) {
        removeAllViews()
        val margin = (4 * resources.displayMetrics.density).toInt()
        for (i in datas.indices) {
            val dot = ImageView(context)
            val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            params.setMargins(margin, margin, margin, margin)
            addView(dot, params)
        }
        if (selected >= datas.size) {
            selected = 0
        }
        updateDots()
    }

    override fun onPageSelected(position: Int) {
        selected = position
        updateDots()
    }

    private fun updateDots() {
        for (i in 0 until childCount) {
            val id = if (i == selected) indicatorIds[1] else indicatorIds[0]
            if (id != 0) {
                (getChildAt(i) as ImageView).setImageResource(id)
            }
        }
    }
}
