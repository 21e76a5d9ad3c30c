/*
 * Immutable holder of eight nullable strings about a business licence; any may be null, and
 * equality and copy() cover all eight.
 */
package com.xs.wfm.bean

data class LicenseIdentityResponse(
    val busLicName: String?,
    val busLicNum: String?,
    val busLicPicUrl: String?,
    val busLicValidation: String?,
    val busLicValidationStart: String?,
    val fileType: String?,
    val mccCode: String?,
    val operationAddrInfo: String?
)
