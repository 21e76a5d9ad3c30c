/*
 * Holds a withdrawal amount and card id, both as nullable strings.
 */
package com.xs.wfm.bean

data class PreWithdrawRequest (
        val withdrawAmount: String?,
        val cardId: String?
)
