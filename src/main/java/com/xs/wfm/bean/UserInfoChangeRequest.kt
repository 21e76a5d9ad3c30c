package com.xs.wfm.bean

/**
 * Groups nullable busContact, busPhone and email values into one immutable object.
 */
data class UserInfoChangeRequest(
    val busContact: String?,
    val busPhone: String?,
    val email: String?
)
