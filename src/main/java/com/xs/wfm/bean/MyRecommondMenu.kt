/*
 * Holds nullable operate and show flags, so an absent value stays null, not false.
 */
package com.xs.wfm.bean

data class MyRecommondMenu(
    val operate: Boolean?,
    val show: Boolean?
)
