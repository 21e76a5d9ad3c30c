/*
 * Holds the fields of a shop application form as one mutable data object: the shop, the owner's
 * identity card, bank and settlement account, location, business licence, photo URLs and review
 * statuses. A second group of certificate fields follows for a person other than the owner, along
 * with authorization-letter URLs.
 */
package com.xs.wfm.bean

import java.io.Serializable

/**
 * Every property is a nullable var String defaulting to null, so the no-argument constructor works
 * and fields can be filled in one at a time. Dates, coordinates, codes and statuses stay raw
 * strings with no parsing or checks. Equality and copy cover all properties, and Java
 * serialization needs nothing beyond Strings.
 */
data class SmallVRequest(
    var shopId: String? = null,
    var shopProperty: String? = null,
    var shopName: String? = null,
    var name: String? = null,
    var idNo: String? = null,
    var frontOfIdCard: String? = null,
    var backOfIdCard: String? = null,
    var certStartTime: String? = null,
    var certEndTime: String? = null,
    var certAddress: String? = null,
    var province: String? = null,
    var city: String? = null,
    var district: String? = null,
    var provinceName: String? = null,
    var cityName: String? = null,
    var districtName: String? = null,
    var cardType: String? = null,
    var cardNo: String? = null,
    var bankAccountType: String? = null,
    var bankName: String? = null,
    var bankCode: String? = null,
    var bankNo: String? = null,
    var parentBankNo: String? = null,
    var mobile: String? = null,
    var cardUrl: String? = null,
    var payerProvince: String? = null,
    var payerCity: String? = null,
    var payerDistrict:String? = null,
    var payerAddress: String? = null,
    var longitude: String? = null,
    var latitude: String? = null,
    var applyStatus: String? = null,
    var isauth: String? = null,
    var mccCode: String? = null,
    var mccName: String? = null,
    var busLicName: String? = null,
    var busLicNum: String? = null,
    var busLicPicUrl: String? = null,
    var busLicValidation: String? = null,
    var busLicValidationStart: String? = null,
    var spotCheckStatus: String? = null,
    var shopHeaderPicUrl: String? = null,
    var cashierDeskPicUrl: String? = null,
    var businessPremisesPicUrl1: String? = null,
    var businessPremisesPicUrl2: String? = null,
    var handheldIDCardPicUrl: String? = null,
    var picCheckStatus: String? = null,
    var settleAccountType: String? = null,
    var shopPer: String? = null,
    ////非负责人
    var certNo: String? = null,
    var nonPerFrontOfIdCard: String? = null,
    var nonPerBackOfIdCard: String? = null,
    var certNoValidationStart: String? = null,
    var certNoValidation: String? = null,
    var certNoAddress: String? = null,
    var authorizationTmpUrl: String? = null, //授权函预览URL
    var authorizationUrl: String? = null, //授权函原图URL
    var isSupportEngagePic: String? = null, //是否支持自拍
):Serializable
