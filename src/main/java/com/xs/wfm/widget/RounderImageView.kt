/*
 * Clips the image to a rounded rectangle the size of the view on every draw. Setting radius
 * redraws at once.
 */
package com.xs.wfm.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView with rounded corners (e.g. a bank card background). radius is in pixels; 8dp by
 * default.
 */
class RounderImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * On a display with density 3 the default is 24 pixels.
     */
    var radius: Float = 8 * resources.displayMetrics.density
        set(value) {
            field = value
            // invalidate makes the new corners show without waiting for some other redraw.
            invalidate()
        }

    private val clipPath = Path()
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        clipPath.reset()
        // The rectangle is rebuilt on each draw, so it follows size changes.
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW)
        val count = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(count)
    }
}
