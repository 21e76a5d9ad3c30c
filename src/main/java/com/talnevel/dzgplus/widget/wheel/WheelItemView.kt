/*
 * Stacks a WheelMaskView and a WheelView in one FrameLayout and forwards the item, selection,
 * listener and offset calls to the wheel. After any change to the row count or row spacing,
 * updateMask passes the wheel's current showCount and itemHeight to the mask, which keeps the
 * highlight lined up with the middle row.
 */
package com.talnevel.dzgplus.widget.wheel

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * One column of a wheel picker: a WheelView over a WheelMaskView that highlights the middle row.
 */
class WheelItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val wheelMaskView = WheelMaskView(context)
    private val wheelView = WheelView(context)

    init {
        // The mask is added first, so it is drawn under the wheel's text. It fills the frame,
        // while the wheel wraps to its own measured height.
        addView(wheelMaskView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(wheelView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Runs once at construction, so the mask matches the default showCount and the starting
        // itemHeight.
        updateMask()
    }

    fun setItems(items: List<IWheel>) {
        wheelView.setItems(items)
    }

    /** See WheelView.setSelectedIndex: the 1-argument form notifies the listener. */
    fun setSelectedIndex(index: Int) {
        wheelView.setSelectedIndex(index)
    }

    fun setSelectedIndex(index: Int, notify: Boolean) {
        wheelView.setSelectedIndex(index, notify)
    }

    fun setOnSelectedListener(listener: WheelView.ItemOnSelectedListener?) {
        wheelView.setOnSelectedListener(listener)
    }

    fun setShowCount(showCount: Int) {
        wheelView.setShowCount(showCount)
        // The mask is refreshed after every setter that changes the wheel's geometry, because its
        // row count has changed.
        updateMask()
    }

    fun setItemVerticalSpace(itemVerticalSpace: Int) {
        wheelView.setItemVerticalSpace(itemVerticalSpace)
        // setItemVerticalSpace recomputes itemHeight inside the wheel, so the mask must be updated
        // after that call, not before it.
        updateMask()
    }

    fun setTotalOffsetX(totalOffsetX: Int) {
        wheelView.setTotalOffsetX(totalOffsetX)
    }

    fun isScrolling(): Boolean {
        return wheelView.isScrolling()
    }

    private fun updateMask() {
        wheelMaskView.updateMask(wheelView.getShowCount(), wheelView.itemHeight)
    }
}
