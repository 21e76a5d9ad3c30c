/*
 * Holds a withdrawal's fee, withdrawable amount, card id and org id.
 */
package com.xs.wfm.bean

data class PreWithdrawBean(
    val fee: String?,//提现手续费
    val withdrawAmount: String?,//可提现金额
    val cardId: String?,
    val orgId : String?
)
