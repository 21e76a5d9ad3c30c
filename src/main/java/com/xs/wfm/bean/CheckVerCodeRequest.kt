package com.xs.wfm.bean

//校验短信验证码
data class CheckVerCodeRequest(
    val msgCode: String,
    val phoneNumber: String,
    val type: String
)
