/*
 * Bundles a nullable user name, code and code type into one value.
 */
package com.xs.wfm.bean

data class CheckVerifyCodeRequest(
    val userName: String?,
    val code: String?,
    val codeType: String?
)
