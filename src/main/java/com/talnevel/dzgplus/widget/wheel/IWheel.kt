/*
 * Contract for wheel entries: WheelView measures and draws each entry's text.
 */
package com.talnevel.dzgplus.widget.wheel

/**
 * One entry of a WheelView; the wheel draws getShowText().
 */
interface IWheel {
    fun getShowText(): String
}
