/*
 * Holds nullable string figures: yesterday's, this month's and total earnings, trade amounts, and
 * personal and team performance.
 */
package com.xs.wfm.bean

data class PerformanceAmountResponse(
    val monthEarnings: String?, //本月个人分润(保用)
    val todayTotalTradeAmt: String?,
    val yesTerDayEarnings:String?, //昨日个人分润(保用)
    val yestTotalTradeAmt: String?,
    val ownCount: String? , //个人业绩
    val teamCount: String?, //团队业绩
    val total: String?, //累计分润(保用)
)
