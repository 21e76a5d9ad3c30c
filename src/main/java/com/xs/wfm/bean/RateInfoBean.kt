/*
 * Groups five nullable rate strings; only costRate can be reassigned, and the rest are read-only.
 */
package com.xs.wfm.bean

data class RateInfoBean(
        var costRate: String?,
        val costRateTop: String?,
        val creditCostRate: String?,
        val dataStatus: String?,
        val tradeType: String?
)
