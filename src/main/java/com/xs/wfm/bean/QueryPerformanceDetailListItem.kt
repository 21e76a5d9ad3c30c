package com.xs.wfm.bean

/**
 * Every field may be null, and amounts are text that need parsing before summing.
 */
data class QueryPerformanceDetailListItem(
    val orgId: String?,//完成业绩organization的组网编号
    val orgName: String?,//完成业绩组织名称
    val profitAmount: String?,//业绩分润(元)
    val shopName: String?,//完成业绩商圈名称
    val shopNo: String?,//完成业绩商圈编号
    val tradeAmount: String?,//交易金额(元)
    val tradeFeeType: String?,//payType分润手续费类型
    )
