/*
 * Same two-string date window shape as DayInputRequest, compared by value.
 */
package com.xs.wfm.bean

data class DayTradeRequest(val startDateTime:String?,
                        val endDateTime:String?)
