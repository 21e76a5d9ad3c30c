/*
 * Key-press callback taking a code and optional KeyEvent, returning true, false or null.
 */
package com.xs.wfm.bean

import android.view.KeyEvent

interface FragmentKeyDown {
    fun onFragmentKeyDown(keyCode: Int, event: KeyEvent?): Boolean?
}
