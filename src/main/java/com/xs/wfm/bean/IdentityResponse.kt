/*
 * Immutable holder of fourteen nullable strings covering identity and bank card details; any field
 * may be null, so callers must check before use, and data-class equality compares all fourteen.
 */
package com.xs.wfm.bean

data class IdentityResponse(
    val fileType: String?,
    val idName: String?,
    val idNo: String?,
    val sex: String?,
    val validity: String?,
    val cardUrl: String?,
    val cardType: String?,
    val cardNo: String?,
    val bankNo: String?,
    val bankName: String?,
    val bankCode: String?,
    val parentBankNo: String?,
    val mobile: String?,
    val address: String?
)
