package com.xs.wfm.bean

/**
 *  @desc   :查询账单详情返回数据
 */
data class QueryBillDetailResponseBean (
        val wfbTotalAmount: String?,
        val wxTotalAmount: String?,
        val alpTotalAmount: String?,
        val ysfTotalAmount: String?
)
