// Stand-in for the wheel library of Android-PickerView (com.contrarywind), not served by any registry: only the members
// this app calls. The wheel is an android NumberPicker showing a list of texts.
package com.contrarywind.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.NumberPicker

class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NumberPicker(context, attrs) {

    private var onItemSelected: ((Int) -> Unit)? = null

    init {
        // Items are picked by scrolling only, not typed in.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        setOnValueChangedListener { _, _, newVal -> onItemSelected?.invoke(newVal) }
    }

    /** Shows [items]; an empty list shows one blank row. The current item is kept where it still exists. */
    fun setItems(items: List<String>) {
        val texts = if (items.isEmpty()) arrayOf("") else items.toTypedArray()
        displayedValues = null
        minValue = 0
        maxValue = texts.size - 1
        displayedValues = texts
        wrapSelectorWheel = false
    }

    var currentItem: Int
        get() = value
        set(index) {
            value = index
        }

    /** Called with the new index when the user moves the wheel (not when currentItem is set in code). */
    fun setOnItemSelectedListener(listener: (Int) -> Unit) {
        onItemSelected = listener
    }

    /** Text colour and size of the rows; NumberPicker takes them from API 29 on. */
    fun setTextStyle(color: Int?, sizeSp: Int?) {
        // Below API 29 both arguments are ignored here. The library's own wheel applies its colour
        // and size on every API level.
        if (Build.VERSION.SDK_INT >= 29) {
            if (color != null) setTextColor(color)
            if (sizeSp != null) {
                textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp.toFloat(), resources.displayMetrics)
            }
        }
    }
}
