/*
 * Groups a refresh token and scope; device defaults to 1 when omitted.
 */
package com.xs.wfm.bean

data class RefreshTokenRequest(
    val refreshToken: String?,
    val scope: String?,
    val device: Int = 1
)
