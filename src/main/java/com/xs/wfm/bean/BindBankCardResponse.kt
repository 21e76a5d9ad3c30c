package com.xs.wfm.bean

//绑定或更换银行卡返回
data class BindBankCardResponse(
    val rspCd: String?,
    val rspMsg: String?
)
