package com.xs.wfm.bean

/**
 * @function 商户详细资料
 */
data class QueryVerifyDetailInfoResponseBean(
        val shopName: String?,
        val mccName: String?,
        val shopType: String?, //1老板自己干2主要员工和老板干3其他
        val isSupportEngagePic: String?, //false: 不支持，true: 支持
        val isauth: String?, //0未认证，1已认证
        val applyStatus: String?,
        val idNo: String?,
        val certAddress: String?,
        val certStartTime: String?,
        val certEndTime: String?,

        val spotCheckStatus: String?,//0等待，1成功，3拒绝
        //==================实体不涉及营业执照以下信息===========================================
        val busLicPicUrl: String?,
        val busLicName: String?,
        val operationAddrInfo: String?,
        val busLicNum: String?,
        val realName: String?,
        val spotCheckRemark: String?,
        val busLicValidationStart: String?,
        val busLicValidation: String?,
        //==================实体不涉及营业执照以上信息===========================================
        val picCheckStatus: String?,//0等待,1成功,2拒绝
        val shopHeaderPicUrl: String?,
        val cashierDeskPicUrl: String?,
        val checkRefuseMessage: String?,
        val businessPremisesPicUrl1: String?,
        val businessPremisesPicUrl2: String?,
        val handheldIDCardPicUrl: String?,
        val operationAddrProvinceName: String?,
        val operationAddrCityName: String?,
        val operationAddrRegionName: String?,
        val settleAccountType: String?,//0公户 1私户
        var shopPer: String?, //识别人物角色（0老板，1股东，2法人，3其他）
        var certNo:String?, //证件号/营业执照编号
        var nonPerFrontOfIdCard:String?, //非个人身份证正面照
        var nonPerBackOfIdCard:String?, //非个人身份证反面照
        //以上参数：（实名认证，实体核实--营业执照，实体核实--非营业执照)都存在，（模块：实体核实--非营业执照） 仅存在shopPer,certNo,nonPerFrontOfIdCard,nonPerBackOfIdCard；（模块：实体核实--营业执照）仅存在authorizationUrl
        val authorizationUrl:String?,  //非个人（个体户或企业）代表人授权书图片
        val checkPicRemark:String? //商户资料图片审核备注

)
