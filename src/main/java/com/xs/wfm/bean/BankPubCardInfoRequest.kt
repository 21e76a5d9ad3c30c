/*
 * Immutable holder of nine nullable string fields; Kotlin's data class supplies equals, hashCode
 * and copy.
 */
package com.xs.wfm.bean

data class BankPubCardInfoRequest (
    val shopId :String?,
    val accountName:String?,
    val bankAccountType:String?,
    val bankBranchName:String?,
    val bankBranchNo:String?,
    val bankName:String?,
    val bankNo:String?,
    val cardNo:String?,
    val parentBankNo:String?,
)
