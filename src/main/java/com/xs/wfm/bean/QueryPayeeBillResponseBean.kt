package com.xs.wfm.bean

/**
 * 收款单总金额
 */
data class QueryPayeeBillResponseBean(
    val totalAmount: String?,
    val list: List<QueryPayeeBillResponseItemBean>?
) {
}
