/*
 * Attaches TextWatchers that regroup an EditText's text with spaces as the user types. Each public
 * method supplies only the rule for where a space goes. addSpace strips all spaces, rebuilds the
 * text with that rule and puts the cursor back after the same character.
 */
package com.xs.template.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Groups what is typed into an EditText with spaces while it is typed. Read the value back
 * without spaces (takeTextWithOutSpace).
 */
object EditFormatUtil {

    /** "138 0013 8000" */
    fun phoneNumAddSpace(editText: EditText) {
        // Spaces go before index 3 and index 7, so "13800138000" becomes "138 0013 8000".
        addSpace(editText) { it == 3 || it == 7 }
    }

    /** "6222 0000 1111 2222 333" */
    fun bankCardNumAddSpace(editText: EditText) {
        // A space goes before every fourth index, giving groups of four.
        addSpace(editText) { it % 4 == 0 }
    }

    /** "110101 19900307 123X" */
    fun idCardAddSpace(editText: EditText) {
        // Spaces go before index 6 and index 14, giving groups of 6, 8 and the rest.
        addSpace(editText) { it == 6 || it == 14 }
    }

    /**
     * spaceBefore(i) tells whether a space goes before the i-th character (0-based, i > 0) of
     * the text without spaces. The cursor stays after the same character it followed.
     */
    private fun addSpace(editText: EditText, spaceBefore: (Int) -> Boolean) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: return
                val raw = text.replace(" ", "")
                val formatted = StringBuilder()
                raw.forEachIndexed { i, c ->
                    if (i > 0 && spaceBefore(i)) formatted.append(' ')
                    formatted.append(c)
                }
                // This return ends the loop. setText below fires afterTextChanged again, and the
                // second pass finds the text already formatted.
                if (formatted.toString() == text) return
                // Characters (spaces not counted) before the cursor.
                val cursor = editText.selectionEnd.coerceIn(0, text.length)
                val charsBefore = text.substring(0, cursor).count { it != ' ' }
                var newCursor = 0
                var seen = 0
                // Walks the new text until it has passed charsBefore non-space characters.
                // Example: typing a fourth digit after "138" gives text "1380", cursor 4 and
                // charsBefore 4. formatted is "138 0", so the loop stops at index 5, after the
                // '0'.
                while (newCursor < formatted.length && seen < charsBefore) {
                    if (formatted[newCursor] != ' ') seen++
                    newCursor++
                }
                editText.setText(formatted.toString())
                // setSelection throws past the end, so the index is clamped to what setText
                // actually stored (input filters may shorten it).
                editText.setSelection(newCursor.coerceAtMost(editText.text.length))
            }
        })
    }
}
