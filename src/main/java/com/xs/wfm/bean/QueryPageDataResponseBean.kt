/*
 * Carries the counts and total as nullable strings beside a nullable list of
 * QueryPageDataResponseItemBean.
 */
package com.xs.wfm.bean

data class QueryPageDataResponseBean (
    val ownCount: String?,
    val teamCount: String?,
    val total: String?,
    val merchantRegisterList: List<QueryPageDataResponseItemBean>?
)
