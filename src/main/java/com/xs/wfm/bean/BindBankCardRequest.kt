package com.xs.wfm.bean

//绑定或更换银行卡请求
data class BindBankCardRequest(
    val accountName: String?,
    val bankBranch: String?,
    val bankName: String?,
    val bankNo: String?,
    val cardNo: String?,
    val cardType: String?,
    val parentBankNo: String?,
    val reservedMobile: String?
)
