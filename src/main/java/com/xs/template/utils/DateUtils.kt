/*
 * Converts between Date and text. Each call builds its own SimpleDateFormat in the device's
 * default locale.
 */
package com.xs.template.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates to and from text in a given pattern (e.g. "yyyy-MM-dd").
 */
object DateUtils {

    /**
     * Millis are epoch milliseconds, formatted in the device's default time zone.
     */
    fun formatDateTimeMill(millis: Long, pattern: String): String = date2String(Date(millis), pattern)

    /** A null date gives "". */
    fun date2String(date: Date?, pattern: String): String {
        if (date == null) return ""
        // A new formatter is made per call because SimpleDateFormat is not thread-safe and so must
        // not be shared.
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }

    /** Text that is null or does not match the pattern gives the current time. */
    fun string2Date(text: String?, pattern: String): Date {
        if (text == null) return Date()
        return try {
            // A null parse result and a ParseException both fall back to now, just as a null text
            // does.
            SimpleDateFormat(pattern, Locale.getDefault()).parse(text) ?: Date()
        } catch (e: ParseException) {
            Date()
        }
    }
}
