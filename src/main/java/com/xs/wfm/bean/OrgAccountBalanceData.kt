package com.xs.wfm.bean

/**
 * balance 账户当前金额余额
 * availableBalance 可提现金额
 */
data class OrgAccountBalanceData(
    val availableBalance: String,
    val balance: String
)
