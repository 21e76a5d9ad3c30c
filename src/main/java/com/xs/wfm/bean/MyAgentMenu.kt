/*
 * Holds two nullable flags, operate and show, so null stays distinct from false.
 */
package com.xs.wfm.bean

data class MyAgentMenu(
    val operate: Boolean?,
    val show: Boolean?
)
