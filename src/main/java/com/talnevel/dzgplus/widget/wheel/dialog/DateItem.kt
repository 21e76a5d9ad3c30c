/*
 * Formats one date part for the wheel by type: the year is the number followed by 年, and the month
 * and day are zero-padded to two digits and followed by 月 or 日.
 */
package com.talnevel.dzgplus.widget.wheel.dialog

import com.talnevel.dzgplus.widget.wheel.IWheel

/**
 * A year (type 0), month (type 1) or day (type 2) entry of DateTimeWheelDialog; value is the
 * calendar number (month 1..12).
 */
class DateItem(val type: Int, val value: Int) : IWheel {

    override fun getShowText(): String {
        return when (type) {
            TYPE_YEAR -> "${value}年"
            // Example: month 3 shows as 03月. Any type other than year or month is formatted as a
            // day.
            TYPE_MONTH -> String.format("%02d月", value)
            else -> String.format("%02d日", value)
        }
    }

    override fun toString(): String {
        // Gives the bare number, without the suffix.
        return value.toString()
    }

    companion object {
        const val TYPE_YEAR = 0
        const val TYPE_MONTH = 1
        const val TYPE_DAY = 2
    }
}
