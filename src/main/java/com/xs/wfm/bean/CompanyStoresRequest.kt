package com.xs.wfm.bean

/**
 * Every field is a nullable var defaulting to null, so a request can start empty and be filled one
 * picture at a time.
 */
data class CompanyStoresRequest( //商家门店照片上传实体
    var shopProperty: String? = null, //商户属性
    var shopId: String? = null, //商家Id
    var businessPremisesPicUrl1: String? = null, //营业场所外景1
    var businessPremisesPicUrl2: String? = null, //营业场所外景2
    var cashierDeskPicUrl: String? = null, //收银台照片
    var shopHeaderPicUrl: String? = null, //商家负责人照片
    var handheldIDCardPicUrl: String? = null //手持身份证照片
)
