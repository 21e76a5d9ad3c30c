/*
 * Pairs a nullable response code with a nullable message string.
 */
package com.xs.wfm.bean

data class CommonRspBean(
    val rspCod: String?,
    val rspMsg: String?
)
