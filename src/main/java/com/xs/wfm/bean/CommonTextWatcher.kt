/*
 * Gives empty default bodies to all three TextWatcher callbacks. An implementer that overrides
 * only afterTextChanged gets no-ops for the calls the EditText makes before and during each
 * change.
 */
package com.xs.wfm.bean

import android.text.Editable
import android.text.TextWatcher

/**
 * TextWatcher with no-op bodies, so a listener overrides only the callbacks it needs
 * (usually afterTextChanged).
 */
interface CommonTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
