// Stand-in for the in-house talnevel zxing library (com.talnevel.zxing), not published:
// the scan overlay, a dimmed mask around a centred square frame with corner marks, a laser line
// and a prompt text below the frame.
package com.talnevel.zxing.client.android

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

class ViewfinderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val frame = Rect()
    private var cornerColor = 0xFF00FF00.toInt()
    private var maskColor = 0x60000000
    private var resultColor = 0xB0000000.toInt()
    private var laserColor = 0xFF00FF00.toInt()
    private var laserResId = 0
    private var promptText: String? = null

    fun setCornerColor(color: Int) {
        cornerColor = color
        invalidate()
    }

    fun setMaskColor(color: Int) {
        maskColor = color
        invalidate()
    }

    fun setResultColor(color: Int) {
        resultColor = color
        invalidate()
    }

    fun setLaserColor(color: Int) {
        laserColor = color
        invalidate()
    }

    fun setLaserResId(resId: Int) {
        laserResId = resId
        invalidate()
    }

    fun setPromptText(text: String?) {
        promptText = text
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val side = minOf(width, height) * 3 / 5
        val left = (width - side) / 2
        val top = (height - side) / 2
        frame.set(left, top, left + side, top + side)

        paint.color = maskColor
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top.toFloat(), paint)
        canvas.drawRect(0f, frame.top.toFloat(), frame.left.toFloat(), frame.bottom.toFloat(), paint)
        canvas.drawRect(frame.right.toFloat(), frame.top.toFloat(), width.toFloat(), frame.bottom.toFloat(), paint)
        canvas.drawRect(0f, frame.bottom.toFloat(), width.toFloat(), height.toFloat(), paint)

        val density = resources.displayMetrics.density
        val length = 16 * density
        val thick = 4 * density
        paint.color = cornerColor
        val l = frame.left.toFloat()
        val t = frame.top.toFloat()
        val r = frame.right.toFloat()
        val b = frame.bottom.toFloat()
        canvas.drawRect(l, t, l + length, t + thick, paint)
        canvas.drawRect(l, t, l + thick, t + length, paint)
        canvas.drawRect(r - length, t, r, t + thick, paint)
        canvas.drawRect(r - thick, t, r, t + length, paint)
        canvas.drawRect(l, b - thick, l + length, b, paint)
        canvas.drawRect(l, b - length, l + thick, b, paint)
        canvas.drawRect(r - length, b - thick, r, b, paint)
        canvas.drawRect(r - thick, b - length, r, b, paint)

        val laserY = frame.centerY()
        val laser = if (laserResId != 0) ContextCompat.getDrawable(context, laserResId) else null
        if (laser != null) {
            laser.setBounds(frame.left, laserY - thick.toInt(), frame.right, laserY + thick.toInt())
            laser.draw(canvas)
        } else {
            paint.color = laserColor
            canvas.drawRect(l, laserY - thick / 4, r, laserY + thick / 4, paint)
        }

        val text = promptText
        if (!text.isNullOrEmpty()) {
            paint.color = 0xFFFFFFFF.toInt()
            paint.textSize = 14 * density
            paint.textAlign = Paint.Align.CENTER
            canvas.drawText(text, frame.exactCenterX(), b + 32 * density, paint)
        }
    }
}
