/*
 * Fills a full-width band over the middle row of a wheel, using a color read from resources at
 * construction. A caller passes the visible row count and row height to updateMask, which sets the
 * band's top and bottom and redraws. onDraw then fills the rectangle between those two edges.
 */
package com.talnevel.dzgplus.widget.wheel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.xs.wfm.R
import com.xs.blf.R as BlfR

class WheelMaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private var lineColor:Int = 0xff666666.toInt()
    private var disTop:Int = 0
    private var disBottom:Int = 0

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.WheelMaskView, defStyleAttr, 0)
        lineColor = array.getColor(R.styleable.WheelMaskView_maskLineColor, 0xff666666.toInt())
        array.recycle()
        paint.color = context.resources.getColor(BlfR.color.cF8F7F7)
    }


    fun updateMask(heightCount: Int, itemHeight: Int) {
        if (heightCount > 0) {
            // Integer division picks the middle row. Five rows of 40 px give disTop 80 and
            // disBottom 120, and four rows put the band on the third row.
            disTop = itemHeight*(heightCount/2)
            disBottom = disTop + itemHeight
        } else {
            disTop = 0
            disBottom = 0
        }
        invalidate()
    }

    fun setLineColor(color: Int) {
        lineColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        // With a single row disTop is 0, so nothing is drawn.
        if (disTop > 0 && disBottom > 0 && canvas != null) {
            canvas.drawRect(0f, disTop.toFloat(), width.toFloat(), disBottom.toFloat(), paint)
        }
    }
}
