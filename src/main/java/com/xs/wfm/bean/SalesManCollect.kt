/*
 * Holds three counts as nullable strings, so callers must parse them.
 */
package com.xs.wfm.bean

data class SalesManCollect(
    val todayAddNum:String?,
    val totalNum:String?,
    val unbindNum:String?

)
