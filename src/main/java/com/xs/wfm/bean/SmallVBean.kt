/*
 * Holds rspCod, rspMsg, applyStatus and applyResult, all as strings that may be null.
 */
package com.xs.wfm.bean

data class SmallVBean(
        val rspCod: String?,
        val rspMsg: String?,
        val applyStatus: String?,
        val applyResult: String?
)
