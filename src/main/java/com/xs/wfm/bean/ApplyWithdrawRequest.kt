/*
 * Four read-only nullable strings; the amount and fee are kept as text.
 */
package com.xs.wfm.bean

data class ApplyWithdrawRequest(
    val withdrawAmount: String?,
    val fee: String?,
    val cardId: String?,
    val password: String?
)
