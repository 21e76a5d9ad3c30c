/*
 * Carries dateType, start and end date strings, and page and rows as plain non-null values.
 */
package com.xs.wfm.bean

data class SelectDeviceBindRequestBean(
    val dateType: Int,
    val startDate: String,
    val endDate: String,
    val page: Int,
    val rows: Int
)
