// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by any registry: only the members this app calls.
package com.bigkoo.pickerview.view

import android.view.View
import com.bigkoo.pickerview.configure.PickerOptions
import com.contrarywind.interfaces.IPickerViewData
import com.contrarywind.view.WheelView

/**
 * One to three linked wheels: the second wheel lists options2[first index], the third options3[first][second].
 * Items show IPickerViewData.getPickerViewText(), other items toString().
 */
class OptionsPickerView<T>(options: PickerOptions) : BasePickerView(options) {
    private var options1: List<T> = emptyList()
    private var options2: List<List<T>>? = null
    private var options3: List<List<List<T>>>? = null
    private val selected = intArrayOf(options.option1, 0, 0)
    private val wheels: Array<WheelView>

    init {
        val container = initContent("optionspicker")
        wheels = Array(3) { level -> wheel(container, "options${level + 1}", true)!! }
        wheels.forEachIndexed { level, wheel ->
            wheel.setOnItemSelectedListener { index ->
                selected[level] = index
                for (lower in level + 1 until 3) selected[lower] = 0
                refresh(level + 1)
            }
        }
    }

    fun setPicker(options1: List<T>, options2: List<List<T>>? = null, options3: List<List<List<T>>>? = null) {
        this.options1 = options1
        this.options2 = options2
        this.options3 = options3
        wheels[1].visibility = if (options2 != null) View.VISIBLE else View.GONE
        wheels[2].visibility = if (options3 != null) View.VISIBLE else View.GONE
        refresh(0)
    }

    /** Gives the selected indexes to the OnOptionsSelectListener. */
    override fun returnData() {
        // This passes null as the view, while the library passes the view that was tapped to
        // submit.
        options.optionsSelectListener?.onOptionsSelect(selected[0], selected[1], selected[2], null)
    }

    private fun refresh(from: Int) {
        for (level in from until 3) {
            val items: List<T> = when (level) {
                0 -> options1
                1 -> options2?.getOrNull(selected[0])
                else -> options3?.getOrNull(selected[0])?.getOrNull(selected[1])
            } ?: emptyList()
            selected[level] = selected[level].coerceIn(0, maxOf(0, items.size - 1))
            wheels[level].setItems(items.map { if (it is IPickerViewData) it.pickerViewText else it.toString() })
            wheels[level].currentItem = selected[level]
        }
    }
}
