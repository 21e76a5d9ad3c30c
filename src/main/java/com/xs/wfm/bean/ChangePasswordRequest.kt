package com.xs.wfm.bean

//修改密码请求
data class ChangePasswordRequest(
    val oldPassword: String?,
    val password: String?,
    val userName: String?
)
