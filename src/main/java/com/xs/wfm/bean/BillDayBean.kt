/*
 * Five nullable strings per entry; tradeAmount and tradeTime are text, not numeric or date types.
 */
package com.xs.wfm.bean

data class BillDayBean(
    val billMonth: String?,
    val tradeAmount: String?,
    val tradeTime: String?,
    val tradeType: String?,
    val direction: String?
)
