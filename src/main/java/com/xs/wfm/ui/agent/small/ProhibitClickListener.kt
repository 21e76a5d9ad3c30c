/*
 * One shared instance serves as a click listener that does nothing.
 */
package com.xs.wfm.ui.agent.small

import android.view.View

/**
 * Ignores the clicked view; invoking this has no effect.
 */
internal object ProhibitClickListener : (View?) -> Unit {
    override fun invoke(it: View?) {

    }

}
