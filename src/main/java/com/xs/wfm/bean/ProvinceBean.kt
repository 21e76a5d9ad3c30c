/*
 * Holds one province entry as nullable strings, including code and parentCode.
 */
package com.xs.wfm.bean

data class ProvinceBean (
        val code: String?,
        val lvl: String?,
        val name: String?,
        val packAgeMac: String?,
        val parentCode: String?
)
