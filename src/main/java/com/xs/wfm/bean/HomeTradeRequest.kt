/*
 * Wraps a single nullable date string; null is accepted at construction.
 */
package com.xs.wfm.bean

data class HomeTradeRequest(
    val queryDate: String?,     //日期
)
