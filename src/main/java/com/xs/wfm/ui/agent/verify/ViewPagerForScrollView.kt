/*
 * Sizes a ViewPager to one registered page view, so it can sit in a scrolling parent. pageViews
 * and current decide which view is measured. Both registration and resetHeight call requestLayout
 * so onMeasure runs again.
 */
package com.xs.wfm.ui.agent.verify

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager for use inside a ScrollView: its height follows the page shown. Each page's fragment
 * registers its root view with setObjectForPosition; resetHeight(position) re-measures for that
 * page (called when the page changes).
 */
class ViewPagerForScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private val pageViews = HashMap<Int, View>()
    private var current = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        val page = pageViews[current]
        if (page != null) {
            // The page is measured with an UNSPECIFIED height so it reports its full content
            // height, which then becomes an EXACTLY spec. With no view for current, the parent's
            // spec is passed on unchanged.
            page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            heightSpec = MeasureSpec.makeMeasureSpec(page.measuredHeight, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }

    fun resetHeight(position: Int) {
        current = position
        requestLayout()
    }

    fun setObjectForPosition(view: View?, position: Int) {
        if (view == null) {
            pageViews.remove(position)
        } else {
            pageViews[position] = view
        }
        // Registering a page other than the one shown does not trigger a layout pass.
        if (position == current) {
            requestLayout()
        }
    }
}
