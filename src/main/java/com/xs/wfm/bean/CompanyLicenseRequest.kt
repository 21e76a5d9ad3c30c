package com.xs.wfm.bean

/**
 * 营业执照信息请求类
 */
data class CompanyLicenseRequest(
    var busLicName: String? = null,
    var busLicNum: String? = null,
    var busLicPicUrl: String? = null,
    var mccCode: String? = null,
    var latitude: String? = null,
    var longitude: String? = null,
    var payerAddress: String? = null,
    var payerDistrict: String? = null,
    var payerCity: String? = null,
    var payerProvince: String? = null,
    var shopName: String? = null,
    var shopProperty: String? = null,
    var shopId: String? = null,//店铺id
    var busLicValidationStart: String? = null,
    var busLicValidation: String? = null,
    var settleAccountType: String? = null,
    var shopPer: String? = null,
    var certNo: String? = null,
    var nonPerFrontOfIdCard: String? = null,
    var nonPerBackOfIdCard: String? = null,
    var certNoValidationStart: String? = null,
    var certNoValidation: String? = null,
    var certNoAddress: String? = null,
    var authorizationTmpUrl: String? = null,
    var authorizationUrl: String? = null
)
