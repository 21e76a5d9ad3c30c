package com.xs.wfm.bean

/**
 * 身份相关
 */
data class IdentityBean(
    val fileType: String?,//照片类型
    val photos: String?,//照片
    val shopId: String? = null,
)
