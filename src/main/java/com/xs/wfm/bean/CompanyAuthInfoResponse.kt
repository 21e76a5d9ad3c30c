/*
 * Groups eleven nullable fields: account, bank, busLic and card strings, reservedMobile,
 * checkRemark, and a list of ImageInfo.
 */
package com.xs.wfm.bean

data class CompanyAuthInfoResponse(
    val accountName: String?,
    val bankBranch: String?,
    val bankName: String?,
    val bankNo: String?,
    val busLicName: String?,
    val busLicNum: String?,
    val cardNo: String?,
    val checkRemark: String?,
    val parentBankNo: String?,
    val reservedMobile: String?,
    val imgInfos: List<ImageInfo>?
)
