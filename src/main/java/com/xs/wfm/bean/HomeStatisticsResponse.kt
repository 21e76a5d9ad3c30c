/*
 * Holds four non-null String values; counts and amounts stay text, not numbers.
 */
package com.xs.wfm.bean

data class HomeStatisticsResponse(

    val agentCount: String,    //代理商数量
    val merchantCount: String,     //商户数量
    val todayTotalTradeAmt: String,     //本日交易额
    val yestTotalTradeAmt: String,    //昨日交易额
)
