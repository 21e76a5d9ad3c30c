/*
 * Holds only ownCount and teamCount, the same nullable strings QueryPageDataResponseBean carries.
 */
package com.xs.wfm.bean

data class QueryPageDataResponseResponseItemBean (
        val ownCount: String?,
        val teamCount: String?
)
