/*
 * Carries devNo, terminalName and shopId strings, any of which may be null.
 */
package com.xs.wfm.bean

data class TerminalBindRequest(
    val devNo:String?,
    val terminalName:String?,
    val shopId:String?
)
