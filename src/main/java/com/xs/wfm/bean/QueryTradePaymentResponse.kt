package com.xs.wfm.bean

/**
 * One page of performance rows plus the totals over the whole date range. list may be null.
 */
data class QueryTradePaymentResponse(
    val totalCount: String?,//总条数
    val list: List<QueryTradePaymentItem>?,
    val totalProfitAmount: String?,//分润汇总(元)
    val totalTradeAmount: String?,//交易额汇总(元)
    val totalRewardProfitAmount: String?,//下级推荐收益汇总(元)
    val totalRewardTradeAmount: String?//下级交易额汇总(元)
)
