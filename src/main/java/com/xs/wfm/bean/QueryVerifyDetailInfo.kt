/*
 * Wraps a single non-null shop id; the data class supplies equality and copy.
 */
package com.xs.wfm.bean

data class QueryVerifyDetailInfo(
    val shopId: String
)
