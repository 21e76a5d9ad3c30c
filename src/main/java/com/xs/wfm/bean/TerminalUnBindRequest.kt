package com.xs.wfm.bean

// 终端解绑请求数据类
data class TerminalUnBindRequest(
    val devNo: String?,
    val reason: String?,
    val shopId: String?
)
