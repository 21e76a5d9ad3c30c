package com.xs.wfm.bean

/**
 * 实名认证信息详情
 */

data class RealNameAuthQueryResponse(
        val cerNo: String?,
        val userRealName: String?,
        val imgInfos: List<ImageInfo>?)
