package com.xs.wfm.bean

//卡号信息
data class CardNoBean(
    val cardNo: String?
)
