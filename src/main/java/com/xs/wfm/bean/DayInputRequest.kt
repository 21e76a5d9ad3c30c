/*
 * Start and end date-time kept as plain nullable strings, unparsed.
 */
package com.xs.wfm.bean

data class DayInputRequest(val startDateTime:String?,
                        val endDateTime:String?)
