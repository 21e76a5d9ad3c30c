// Stand-in for the RoundCorners library (com.kproduce.roundcorners), not served by any registry:
// the shared clipping used by the Round* views this app calls.
package com.kproduce.roundcorners

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import com.xs.wfm.R

/**
 * Reads the corner radii from the layout attributes (app:rRadius for all four corners, or
 * app:rTopLeftRadius etc. for one corner) and clips a view's drawing to that rounded rectangle.
 */
class RoundHelper(context: Context, attrs: AttributeSet?) {

    private val radii = FloatArray(8)
    private val path = Path()
    private val rect = RectF()

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.RoundCorner)
        val radius = array.getDimension(R.styleable.RoundCorner_rRadius, 0f)
        val topLeft = array.getDimension(R.styleable.RoundCorner_rTopLeftRadius, radius)
        val topRight = array.getDimension(R.styleable.RoundCorner_rTopRightRadius, radius)
        val bottomRight = array.getDimension(R.styleable.RoundCorner_rBottomRightRadius, radius)
        val bottomLeft = array.getDimension(R.styleable.RoundCorner_rBottomLeftRadius, radius)
        array.recycle()
        radii[0] = topLeft
        radii[1] = topLeft
        radii[2] = topRight
        radii[3] = topRight
        radii[4] = bottomRight
        radii[5] = bottomRight
        radii[6] = bottomLeft
        radii[7] = bottomLeft
    }

    fun onSizeChanged(width: Int, height: Int) {
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        path.reset()
        path.addRoundRect(rect, radii, Path.Direction.CW)
    }

    /** Runs [draw] with the canvas clipped to the rounded rectangle. */
    fun clip(canvas: Canvas, draw: () -> Unit) {
        val save = canvas.save()
        canvas.clipPath(path)
        draw()
        canvas.restoreToCount(save)
    }
}
