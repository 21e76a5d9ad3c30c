/*
 * Pairs a nullable list of detail items with organization and shop identifiers and two totals,
 * every field nullable.
 */
package com.xs.wfm.bean

data class QueryPerformanceDetailListResponse(
    val list: List<QueryPerformanceDetailListItem>?,
    val orgName: String?,//组织名称
    val orgNo: String?,//组织编号
    val shopName: String?,//商圈名称
    val shopNo: String?,//商圈编号
    val totalProfitAmount: String?,//本月业绩分润汇总(元)
    val totalTradeAmout: String?,//总交易金额(元)

    )
