package com.xs.wfm.bean

/**
 * Transaction-count query: the date range and the page, both required.
 */
data class QueryTransNumRequestBean(
    val time: QueryTransNumRequestTimeBean,
    val page: QueryTransNumRequestPageBean
)
