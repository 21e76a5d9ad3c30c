// Stand-in for the RoundCorners library (com.kproduce.roundcorners), not served by any registry:
// a TextView whose drawing is clipped to rounded corners (attributes in res/values/attrs_roundcorners.xml).
package com.kproduce.roundcorners

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class RoundTextView : AppCompatTextView {

    private val roundHelper: RoundHelper

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        roundHelper = RoundHelper(context, attrs)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        roundHelper.onSizeChanged(w, h)
    }

    override fun draw(canvas: Canvas) {
        roundHelper.clip(canvas) { super.draw(canvas) }
    }
}
