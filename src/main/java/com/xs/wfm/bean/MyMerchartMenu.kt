/*
 * Holds nullable operate and show flags, the same shape as MyAgentMenu and MyRecommondMenu.
 */
package com.xs.wfm.bean

data class MyMerchartMenu(
    val operate: Boolean?,
    val show: Boolean?
)
