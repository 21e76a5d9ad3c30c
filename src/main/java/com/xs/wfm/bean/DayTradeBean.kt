/*
 * Holds merchant and org trade amounts as strings, not numbers, plus orgId.
 */
package com.xs.wfm.bean

data class DayTradeBean(val merchantTradeAmt:String?,
                        val orgTradeAmt:String?,
                        val orgId: String?)
