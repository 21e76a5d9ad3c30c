/*
 * Holds one entry's code, name and parentCode, each nullable, so callers must check.
 */
package com.xs.wfm.bean

data class MCCInfo(
    val code: String?,
    val name: String?,
    val parentCode: String?
)
