package com.xs.wfm.bean

/**
 *  @desc   :查询账单详情请求参数
 */
data class QueryBillDetailBean (
        val dateUnit: String,
        val tradeDate: String,
        val type: String
)
