package com.xs.wfm.bean

/**
 * One date's performance row. orgId is a String because it travels on as an intent extra.
 */
data class QueryTradePaymentItem(
    val tradeDate: String?,//交易日期
    val profitAmount: String?,//分润(元)
    val tradeAmount: String?,//交易额(元)
    val orgId: String?,//组织id
    val rewardTradeAmount: String?,//下级交易额(元)
    val rewardProfitAmount: String?//下级推荐收益(元)
)
