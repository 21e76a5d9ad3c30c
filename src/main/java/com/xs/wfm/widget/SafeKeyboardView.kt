/*
 * Builds a 4x3 grid of text keys in code and sends each tap to onKey. onKey edits the EditText
 * given to bindEditText and then notifies the listeners. Keys change no text until bindEditText
 * has been called. Delete removes the last character, and digits are appended only while the text
 * is shorter than maxLength.
 */
package com.xs.wfm.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Digit keyboard for the 6-digit trade password (layouts id wfm_safe_keyboard): keys 1-9, 0,
 * "完成" and "删除" type into the bound EditText, so the system keyboard never sees the digits.
 * After each key that changes the text, the automatic listener gets the whole text; "完成" calls
 * the complete listener.
 */
class SafeKeyboardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * The most digits the bound field takes.
     */
    var maxLength = 6

    /**
     * All three stay null until their setters run; a key pressed before that does nothing for the
     * missing part.
     */
    private var editText: EditText? = null
    private var onCompleteListener: View.OnClickListener? = null
    private var onAutomaticListener: ((String?) -> Unit)? = null

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.parseColor("#D8D8D8"))
        val rows = arrayOf(
            arrayOf("1", "2", "3"),
            arrayOf("4", "5", "6"),
            arrayOf("7", "8", "9"),
            arrayOf(KEY_COMPLETE, "0", KEY_DELETE)
        )
        // One density unit in pixels, at least 1, leaves the grey background showing as thin lines
        // between the white keys; density 2.75 gives 2.
        val gap = (resources.displayMetrics.density).toInt().coerceAtLeast(1)
        for (keys in rows) {
            val row = LinearLayout(context)
            row.orientation = HORIZONTAL
            for (key in keys) {
                val keyView = TextView(context)
                keyView.text = key
                keyView.gravity = Gravity.CENTER
                keyView.setTextColor(Color.parseColor("#333333"))
                // Digit labels are one character and get 22sp, while the two-character 完成 and 删除
                // get 16sp.
                keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (key.length == 1) 22f else 16f)
                keyView.setBackgroundColor(Color.WHITE)
                keyView.minHeight = (52 * resources.displayMetrics.density).toInt()
                keyView.isClickable = true
                keyView.setOnClickListener { onKey(key) }
                // Zero width with weight 1 splits each row into three keys of equal width.
                val lp = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                lp.setMargins(gap, gap, gap, gap)
                row.addView(keyView, lp)
            }
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * Keys type into this field; its own soft keyboard is turned off.
     */
    fun bindEditText(editText: EditText) {
        this.editText = editText
        // The system keyboard no longer opens when the field gains focus.
        editText.showSoftInputOnFocus = false
    }

    fun setOnCompleteListener(listener: View.OnClickListener) {
        onCompleteListener = listener
    }

    fun setOnAutomaticListener(listener: (String?) -> Unit) {
        onAutomaticListener = listener
    }

    private fun onKey(key: String) {
        val target = editText
        when (key) {
            // The listener receives this keyboard view, not the key view.
            KEY_COMPLETE -> onCompleteListener?.onClick(this)
            KEY_DELETE -> {
                if (target != null && target.text.isNotEmpty()) {
                    // On an empty field nothing is deleted and the automatic listener is not
                    // called.
                    target.text.delete(target.text.length - 1, target.text.length)
                    onAutomaticListener?.invoke(target.text.toString())
                }
            }
            else -> {
                // With maxLength 6 and "12345", "6" is added and the listener gets "123456"; a
                // seventh digit is ignored and no listener is called.
                if (target != null && target.text.length < maxLength) {
                    // append adds at the end of the text, whatever the cursor position.
                    target.text.append(key)
                    onAutomaticListener?.invoke(target.text.toString())
                }
            }
        }
    }

    companion object {
        private const val KEY_COMPLETE = "完成"
        private const val KEY_DELETE = "删除"
    }
}
