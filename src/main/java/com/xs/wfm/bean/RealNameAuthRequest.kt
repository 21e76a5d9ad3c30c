package com.xs.wfm.bean

/**
 * 实名认证请求
 */
data class RealNameAuthRequest(
        val cerNo: String?,
        val userRealName: String?,
        val imgInfos: List<ImageInfo>?
)
