/*
 * Input filter for amount fields that checks the text an edit would produce, not the typed
 * characters alone.
 */
package com.xs.template.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * An amount input: rejects an edit that would leave more than one decimal point or more than two
 * digits after it.
 */
class LimitDigitsFilter : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Builds the would-be text by putting the inserted slice in place of the replaced range.
        // Typing '5' at the end of "12.34" gives "12.345".
        val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString())
        val dot = result.indexOf(".")
        // "12.345" has three characters after the dot, and "1.2.3" has a second dot; both are
        // rejected.
        if (dot >= 0 && (result.indexOf(".", dot + 1) >= 0 || result.length - dot - 1 > 2)) {
            // The empty string stands in for the typed text, so nothing is inserted.
            return ""
        }
        // null keeps the edit as typed.
        return null
    }
}
