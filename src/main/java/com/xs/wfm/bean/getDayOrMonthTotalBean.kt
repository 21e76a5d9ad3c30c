package com.xs.wfm.bean

/**
 * Holds a dateUnit and tradeDate pair, both required non-null strings.
 */
data class getDayOrMonthTotalBean(val dateUnit:String,val tradeDate: String)
