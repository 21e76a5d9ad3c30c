/*
 * Holds five nullable String fields, so any property may be absent.
 */
package com.xs.wfm.bean

data class HomeTradeInfo(
    val type: String?,
    val firstValue: String?,
    val secondValue: String?,
    val threeValue: String?,
    val fourValue: String?
)
