/*
 * One element of QueryPageDataResponseBean.merchantRegisterList, pairing a tradeDate with its
 * total string.
 */
package com.xs.wfm.bean

data class QueryPageDataResponseItemBean (
        val tradeDate: String?,
        val total: String?
)
