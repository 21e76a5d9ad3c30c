/*
 * Pairs a nullable phone number with a nullable type string.
 */
package com.xs.wfm.bean

data class RequestSendVerCodeBean(
    val phoneNumber: String?,
    val type: String?
)
