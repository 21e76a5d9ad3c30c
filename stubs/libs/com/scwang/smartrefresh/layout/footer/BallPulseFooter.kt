// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not served by any registry: only the members this app calls.
package com.scwang.smartrefresh.layout.footer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import kotlin.math.abs
import kotlin.math.sin

/** A footer of three balls that pulse while more is loading. */
class BallPulseFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs), RefreshFooter {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#999999") }
    private val radius = 4 * resources.displayMetrics.density
    private var loading = false

    /** How the footer follows the drag; the layout resizes it with the drag in every style. */
    private var spinnerStyle = SpinnerStyle.Translate

    fun setSpinnerStyle(style: SpinnerStyle): BallPulseFooter {
        spinnerStyle = style
        return this
    }

    override fun getView(): View = this

    override fun onStateChanged(state: RefreshState) {
        loading = state == RefreshState.Loading
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val time = SystemClock.uptimeMillis() / 150.0
        for (i in 0 until 3) {
            val scale = if (loading) 0.4f + 0.6f * abs(sin(time - i)).toFloat() else 1f
            canvas.drawCircle(width / 2f + (i - 1) * radius * 3, height / 2f, radius * scale, paint)
        }
        if (loading) postInvalidateOnAnimation()
    }
}
