/*
 * Carries the same nullable fields as CompanyAuthInfoResponse except checkRemark, and data class
 * equality compares all ten.
 */
package com.xs.wfm.bean

data class CompanyAuthRequest(
    val accountName: String?,
    val bankBranch: String?,
    val bankName: String?,
    val bankNo: String?,
    val busLicName: String?,
    val busLicNum: String?,
    val cardNo: String?,
    val parentBankNo: String?,
    val reservedMobile: String?,
    val imgInfos: List<ImageInfo>?
)
