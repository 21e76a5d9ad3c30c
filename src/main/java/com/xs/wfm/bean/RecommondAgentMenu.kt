/*
 * Pairs two nullable Boolean flags, operate and show; either may be null.
 */
package com.xs.wfm.bean

data class RecommondAgentMenu(
    val operate: Boolean?,
    val show: Boolean?
)
