// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by any registry: only the members this app calls.
package com.bigkoo.pickerview.view

import com.bigkoo.pickerview.configure.PickerOptions
import com.contrarywind.view.WheelView
import java.util.Calendar

/**
 * Year, month, day, hour, minute and second wheels (those setType turns on) that only offer dates inside the range of
 * setRangDate: a wheel's first and last values follow the values chosen on the wheels before it.
 */
class TimePickerView(options: PickerOptions) : BasePickerView(options) {
    private val fields = intArrayOf(
        Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND
    )
    private val start = options.startDate ?: Calendar.getInstance().apply { set(1900, 0, 1, 0, 0, 0) }
    private val end = options.endDate ?: Calendar.getInstance().apply { set(2100, 11, 31, 23, 59, 59) }
    private val selected = (options.date?.clone() as Calendar?) ?: Calendar.getInstance()
    private val wheels = arrayOfNulls<WheelView>(6)
    private val firstValues = IntArray(6)

    init {
        val container = initContent("timepicker")
        val names = arrayOf("year", "month", "day", "hour", "min", "second")
        for (i in 0 until 6) {
            wheels[i] = wheel(container, names[i], options.type[i])
            wheels[i]?.setOnItemSelectedListener { index -> onWheelMoved(i, firstValues[i] + index) }
        }
        refresh(0)
    }

    /** Moves the wheels to [date] (now when null), kept inside the range. */
    fun setDate(date: Calendar?) {
        selected.timeInMillis = (date ?: Calendar.getInstance()).timeInMillis
        refresh(0)
    }

    /** Gives the selected date to the OnTimeSelectListener. */
    override fun returnData() {
        // This passes null as the view, while the library passes the view that was tapped to
        // submit.
        options.timeSelectListener?.onTimeSelect(selected.time, null)
    }

    private fun onWheelMoved(level: Int, value: Int) {
        setField(fields[level], value)
        refresh(level + 1)
        options.timeSelectChangeListener?.onTimeSelectChanged(selected.time)
    }

    /** Recomputes the range of every wheel from [from] on, keeping the selection inside it. */
    private fun refresh(from: Int) {
        var atStart = true
        var atEnd = true
        for (i in 0 until 6) {
            val field = fields[i]
            if (i >= from) {
                val first = if (atStart) start.get(field) else selected.getActualMinimum(field)
                val last = if (atEnd) end.get(field) else selected.getActualMaximum(field)
                val value = selected.get(field).coerceIn(first, last)
                setField(field, value)
                firstValues[i] = first
                wheels[i]?.let { wheel ->
                    wheel.setItems((first..last).map { text(i, it) })
                    wheel.currentItem = value - first
                }
            }
            atStart = atStart && selected.get(field) == start.get(field)
            atEnd = atEnd && selected.get(field) == end.get(field)
        }
    }

    /** Sets a field; a new year or month keeps the day inside that month. */
    private fun setField(field: Int, value: Int) {
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            val day = selected.get(Calendar.DAY_OF_MONTH)
            selected.set(Calendar.DAY_OF_MONTH, 1)
            selected.set(field, value)
            selected.set(Calendar.DAY_OF_MONTH, minOf(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)))
        } else {
            selected.set(field, value)
        }
    }

    private fun text(level: Int, value: Int): String {
        val shown = if (fields[level] == Calendar.MONTH) value + 1 else value
        // The unit text is appended to every row here. The library by default draws the label only
        // beside the centre row.
        return "$shown${options.labels[level]}"
    }
}
