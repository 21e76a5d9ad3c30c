/*
 * Holds merchant detail values as mutable nullable strings, each defaulting to null so any subset
 * can be given.
 */
package com.xs.wfm.bean

/**
 * All parameters have defaults, so the class can be built with no arguments and filled through its
 * var fields.
 */
data class MerchantDetailResponse(
    var busLicScope: String? = null,   // 经营范围
    var busLicAddress: String? = null, // 经营地址
    var busLicName: String? = null,
    var mobile: String? = null,        // 商户电话
    var nickName: String? = null,
    var shopId: String? = null,        // 商户id
    var createTimes: String? = null,   // 报件时间
    var shopName: String? = null,      // 商户名称
    var shopType: String? = null
)
