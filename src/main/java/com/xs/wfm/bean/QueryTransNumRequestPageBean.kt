package com.xs.wfm.bean

/**
 * Page number and rows per page.
 */
data class QueryTransNumRequestPageBean(
    val page: Int,
    val rows: Int
)
