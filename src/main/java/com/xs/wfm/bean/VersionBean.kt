package com.xs.wfm.bean

/**
 * Holds version details in mutable vars; only state and phoneVersion must be non-null.
 */
data class VersionBean(
    var downLoadUrl: String?,
    var state: String,
    var phoneVersion: String,
    var versionDetail: String?
)
