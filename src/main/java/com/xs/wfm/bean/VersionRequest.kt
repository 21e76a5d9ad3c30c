package com.xs.wfm.bean

/**
 * When built with only a version, channel is null while appId and phoneType both default to "1".
 */
data class VersionRequest(
    val version: String?,
    val channel: String? = null,
    val appId:String?="1",
    val phoneType:String?="1"
)
