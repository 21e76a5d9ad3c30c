// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by any registry: only the members this app calls.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class TimePickerBuilder(context: Context, listener: OnTimeSelectListener) {
    private val options = PickerOptions(context).apply { timeSelectListener = listener }

    /** Inflates [res] as the picker's layout; the wheels go into its `timepicker` view (or below it). */
    fun setLayoutRes(res: Int, customListener: CustomListener): TimePickerBuilder {
        options.layoutRes = res
        options.customListener = customListener
        return this
    }

    /** Which of year, month, day, hour, minute, second get a wheel. */
    fun setType(type: BooleanArray): TimePickerBuilder {
        options.type = type
        return this
    }

    /** The date the wheels start on (default: now). */
    fun setDate(date: Calendar?): TimePickerBuilder {
        options.date = date
        return this
    }

    /** The earliest and latest date the wheels offer (default: 1900 to 2100). */
    fun setRangDate(startDate: Calendar?, endDate: Calendar?): TimePickerBuilder {
        options.startDate = startDate
        options.endDate = endDate
        return this
    }

    /** Unit texts shown after the year, month, day, hour, minute and second values. */
    fun setLabel(year: String, month: String, day: String, hours: String, mins: String, seconds: String): TimePickerBuilder {
        options.labels = arrayOf(year, month, day, hours, mins, seconds)
        return this
    }

    fun setTimeSelectChangeListener(listener: OnTimeSelectChangeListener): TimePickerBuilder {
        options.timeSelectChangeListener = listener
        return this
    }

    fun setTextColorCenter(textColorCenter: Int): TimePickerBuilder {
        options.textColorCenter = textColorCenter
        return this
    }

    /** NumberPicker wheels draw all rows in one colour (see setTextColorCenter), so this has no effect. */
    fun setTextColorOut(textColorOut: Int): TimePickerBuilder = this

    /** NumberPicker wheels centre their text, so the offsets have no effect. */
    fun setTextXOffset(year: Int, month: Int, day: Int, hours: Int, minutes: Int, seconds: Int): TimePickerBuilder = this

    /** NumberPicker wheels fade their outer rows by themselves, so this has no effect. */
    fun isAlphaGradient(isAlphaGradient: Boolean): TimePickerBuilder = this

    fun build(): TimePickerView = TimePickerView(options)
}
