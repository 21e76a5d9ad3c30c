/*
 * Wraps a fixed label so a wheel entry shows it as its text.
 */
package com.talnevel.dzgplus.widget.wheel

class WheelItem(private val label: String): IWheel {
    override fun getShowText(): String {
        return label
    }

}
