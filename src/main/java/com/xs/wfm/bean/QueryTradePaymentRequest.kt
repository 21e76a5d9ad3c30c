package com.xs.wfm.bean

/**
 * Dates are "yyyy-MM-dd" (or "yyyy-MM" by month); page and rows are sent as strings.
 */
data class QueryTradePaymentRequest(
    val startDate: String,
    val endDate: String,
    val dateUnit: String,//日期单位：day日，month月
    val page: String,
    val rows: String
)
