/*
 * Seven read-only nullable strings with no defaults; each must be passed at construction.
 */
package com.xs.wfm.bean

data class BankCardListResponse(
    val accountType: String?,
    val bGIcons: String?,
    val bankName: String?,
    val cardNo: String?,
    val cardType: String?,
    val savePath: String?,
    val cardId: String?
)
