/*
 * Repeats BankPubCardInfoRequest's nine fields and adds amount, kept as a nullable string rather
 * than a number.
 */
package com.xs.wfm.bean

data class BankPubCheckRequest (
    val shopId :String?,
    val accountName:String?,
    val bankAccountType:String?,
    val bankBranchName:String?,
    val bankBranchNo:String?,
    val bankName:String?,
    val bankNo:String?,
    val cardNo:String?,
    val parentBankNo:String?,
    val amount:String?,
)
