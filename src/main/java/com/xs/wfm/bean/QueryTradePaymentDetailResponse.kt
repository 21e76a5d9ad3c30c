package com.xs.wfm.bean

/**
 * Per-channel totals and profit for one date: wfb (the app's own pay), wx (微信), alp (支付宝),
 * ysf (云闪付).
 */
data class QueryTradePaymentDetailResponse(
    val wfbTotalAmount: String?,
    val wfbProfitAmount: String?,
    val wxTotalAmount: String?,
    val wxProfitAmount: String?,
    val alpTotalAmount: String?,
    val alpProfitAmount: String?,
    val ysfTotalAmount: String?,
    val ysfProfitAmount: String?
)
