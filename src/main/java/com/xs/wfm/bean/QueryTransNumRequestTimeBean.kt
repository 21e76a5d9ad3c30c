/*
 * Holds a date unit plus start and end dates, all as non-null strings.
 */
package com.xs.wfm.bean

data class QueryTransNumRequestTimeBean(
    val dateUnit: String,
    val startDate: String,
    val endDate: String
)
