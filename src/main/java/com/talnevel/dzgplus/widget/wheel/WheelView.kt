/*
 * Draws a scrolling list of IWheel texts with offsetY as its one scroll state, which drawing,
 * touch and the scroller all read or write. A drag moves offsetY directly. On release the view
 * either flings the OverScroller or calls settle, and computeScroll copies each scroller position
 * back into offsetY until the scroller finishes. settle then snaps to the nearest row with a short
 * startScroll, and it updates selectedIndex and notifies only once offsetY sits exactly on a row.
 * Setters that jump to a row cancel any running scroll first.
 */
package com.talnevel.dzgplus.widget.wheel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.OverScroller
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A vertical wheel: showCount rows are visible and the middle row is the selection. Dragging and
 * flinging scroll the items; when the scroll settles on a row that is not the current selection,
 * the ItemOnSelectedListener gets the new index.
 */
class WheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val scroller = OverScroller(context)
    private var velocityTracker: VelocityTracker? = null
    /**
     * Platform thresholds in pixels per second. A release slower than the minimum snaps to a row
     * instead of flinging.
     */
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
    private val maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity

    private var items: List<IWheel> = emptyList()
    private var selectedIndex = 0
    private var showCount = 5
    private var itemVerticalSpace = 0
    private var totalOffsetX = 0
    /**
     * ARGB colors: the middle row uses textColor and every other row uses outTextColor.
     */
    private var textColor = 0xFF404040.toInt()
    private var outTextColor = 0xFFB8B8B8.toInt()
    private var listener: ItemOnSelectedListener? = null

    /** Distance scrolled from item 0 to the middle row, in pixels. */
    private var offsetY = 0f
    private var lastTouchY = 0f
    private var touching = false

    /**
     * Height of one row in pixels. It is never below 1, so the divisions by it in onDraw and
     * settle are always valid.
     */
    var itemHeight = 0
        private set

    init {
        // The size is 16 scaled pixels. itemHeight comes from the font metrics, so it is computed
        // after the size is set.
        paint.textSize = 16 * resources.displayMetrics.scaledDensity
        paint.textAlign = Paint.Align.CENTER
        updateItemHeight()
    }

    fun setItems(items: List<IWheel>) {
        this.items = items
        scroller.forceFinished(true)
        // Keeps the previous selection when it still fits, and uses 0 for an empty list. Example:
        // a selection of 7 with 5 new items becomes 4.
        selectedIndex = selectedIndex.coerceIn(0, maxOf(items.size - 1, 0))
        // offsetY is rebuilt from the index, so the wheel jumps to the row without animating.
        offsetY = (selectedIndex * itemHeight).toFloat()
        requestLayout()
        invalidate()
    }

    /**
     * Moves the middle row to index at once. With notify (the default) the listener gets index,
     * even when it was already selected; notify false changes the wheel silently.
     */
    fun setSelectedIndex(index: Int, notify: Boolean = true) {
        // An empty list has no valid index, so the call is ignored and nothing is notified.
        if (items.isEmpty()) {
            return
        }
        // Stops a running fling or snap; otherwise computeScroll would overwrite the new offsetY.
        scroller.forceFinished(true)
        selectedIndex = index.coerceIn(0, items.size - 1)
        offsetY = (selectedIndex * itemHeight).toFloat()
        invalidate()
        if (notify) {
            listener?.onSelected(context, selectedIndex)
        }
    }

    fun setOnSelectedListener(listener: ItemOnSelectedListener?) {
        this.listener = listener
    }

    fun setShowCount(showCount: Int) {
        this.showCount = showCount
        requestLayout()
        invalidate()
    }

    fun getShowCount(): Int = showCount

    /** Extra height of every row on top of the text height, in pixels. */
    fun setItemVerticalSpace(itemVerticalSpace: Int) {
        this.itemVerticalSpace = itemVerticalSpace
        updateItemHeight()
        // itemHeight may have changed, so offsetY is rebuilt from selectedIndex to keep the same
        // row in the middle.
        offsetY = (selectedIndex * itemHeight).toFloat()
        requestLayout()
        invalidate()
    }

    /** Shifts the text horizontally by totalOffsetX pixels. */
    fun setTotalOffsetX(totalOffsetX: Int) {
        this.totalOffsetX = totalOffsetX
        invalidate()
    }

    /** True while a finger is on the wheel or it is still moving. */
    fun isScrolling(): Boolean {
        return touching || !scroller.isFinished
    }

    private fun updateItemHeight() {
        val metrics = paint.fontMetrics
        // Example: an ascent of -15 and a descent of 4 give 19, and a space of 20 makes rows 39 px
        // high.
        itemHeight = maxOf((metrics.descent - metrics.ascent).toInt() + itemVerticalSpace, 1)
    }

    /**
     * The offset at which the last item is in the middle; 0 for zero or one item.
     */
    private fun maxOffset(): Float = (maxOf(items.size - 1, 0) * itemHeight).toFloat()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var textWidth = 0f
        for (item in items) {
            textWidth = maxOf(textWidth, paint.measureText(item.getShowText()))
        }
        // The width fits the widest text and the height is showCount rows, both as far as the
        // parent's measure specs allow.
        val width = resolveSize(textWidth.toInt() + paddingLeft + paddingRight, widthMeasureSpec)
        val height = resolveSize(itemHeight * showCount + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        if (items.isEmpty() || itemHeight == 0) {
            return
        }
        val centerY = height / 2f
        val x = width / 2f + totalOffsetX
        val metrics = paint.fontMetrics
        // Shifts the baseline so the middle of the text lands on the row's center.
        val baselineShift = -(metrics.ascent + metrics.descent) / 2
        // middle is the row nearest the center. half reaches one row past the visible half on each
        // side, so a partly scrolled edge row is still drawn. Example: with showCount 5, offsetY
        // 130 and itemHeight 40, middle is 3 and rows 0 to 6 are drawn, clamped to the list.
        val middle = (offsetY / itemHeight).roundToInt()
        val half = showCount / 2 + 1
        for (i in maxOf(middle - half, 0)..minOf(middle + half, items.size - 1)) {
            // Row i sits i rows below item 0, shifted up by offsetY, so row middle lands on
            // centerY when offsetY is on a row boundary.
            val itemCenter = centerY + i * itemHeight - offsetY
            paint.color = if (i == middle) textColor else outTextColor
            canvas.drawText(items[i].getShowText(), x, itemCenter + baselineShift, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (items.isEmpty()) {
            return false
        }
        // One tracker is used from the down event until up or cancel, where it is recycled.
        val tracker = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
        tracker.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touching = true
                scroller.forceFinished(true)
                lastTouchY = event.y
                // Keeps scrolling parents from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // A downward drag lowers offsetY and brings earlier items to the middle. The clamp
                // stops either end from scrolling past the middle.
                offsetY = (offsetY - (event.y - lastTouchY)).coerceIn(0f, maxOffset())
                lastTouchY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touching = false
                // Velocity in pixels per second, capped at the platform maximum.
                tracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                val velocityY = tracker.yVelocity
                tracker.recycle()
                velocityTracker = null
                if (abs(velocityY) > minFlingVelocity) {
                    // The velocity is negated because offsetY grows as the finger moves up. The
                    // fling stays within 0 to maxOffset, and when it ends computeScroll calls
                    // settle.
                    scroller.fling(0, offsetY.toInt(), 0, -velocityY.toInt(), 0, 0, 0, maxOffset().toInt())
                    postInvalidateOnAnimation()
                } else {
                    settle()
                }
            }
        }
        // While there are items, every event is consumed, so this view receives the rest of the
        // gesture.
        return true
    }

    override fun computeScroll() {
        // On the scroller's last position settle runs. After a fling this starts the snap; after a
        // snap offsetY is already on the row and the selection is reported.
        if (scroller.computeScrollOffset()) {
            offsetY = scroller.currY.toFloat()
            if (scroller.isFinished) {
                settle()
            } else {
                postInvalidateOnAnimation()
            }
            invalidate()
        }
    }

    /** Snaps to the nearest row; once on it, reports a changed selection. */
    private fun settle() {
        // Rounds to the nearest row. Example: offsetY 130 with itemHeight 40 gives index 3 and a
        // target of 120.
        val index = (offsetY / itemHeight).roundToInt().coerceIn(0, maxOf(items.size - 1, 0))
        val target = index * itemHeight
        // When offsetY is off the row, a SNAP_DURATION ms scroll to the row starts, and settle
        // runs again through computeScroll once it ends.
        if (offsetY.roundToInt() != target) {
            scroller.startScroll(0, offsetY.roundToInt(), 0, target - offsetY.roundToInt(), SNAP_DURATION)
            postInvalidateOnAnimation()
            return
        }
        offsetY = target.toFloat()
        invalidate()
        // Here the listener hears only real changes, unlike setSelectedIndex with notify, which
        // reports every call.
        if (index != selectedIndex) {
            selectedIndex = index
            listener?.onSelected(context, index)
        }
    }

    interface ItemOnSelectedListener {
        fun onSelected(context: Context, selectedIndex: Int)
    }

    companion object {
        private const val SNAP_DURATION = 200
    }
}
