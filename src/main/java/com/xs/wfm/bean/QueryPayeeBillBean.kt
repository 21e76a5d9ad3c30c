/*
 * Carries a start and end date, a date unit, and page and row counts.
 */
package com.xs.wfm.bean

data class QueryPayeeBillBean(
    val startDate: String,
    val endDate: String,
    val dateUnit: String,
    val page: Int,
    val rows: Int
)
