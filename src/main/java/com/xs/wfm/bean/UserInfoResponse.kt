package com.xs.wfm.bean

/**
 * Pairs an optional BaseUser with non-null lists of permission strings and integer roles.
 */
data class UserInfoResponse(
    val baseUser: BaseUser?,
    val permissions: List<String>,
    val roles: List<Int>
)
