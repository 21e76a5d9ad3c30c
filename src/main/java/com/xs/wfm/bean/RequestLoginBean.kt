package com.xs.wfm.bean

/**
 * Login body. Built empty and filled with apply; password carries the SMS verification code.
 */
data class RequestLoginBean(
    var username: String? = null,
    var password: String? = null
)
