/*
 * Wraps a single nullable userId in one immutable data object.
 */
package com.xs.wfm.bean

data class UserIdRequest(
    val userId: String?,
)
