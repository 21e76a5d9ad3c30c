/*
 * Holds a nullable list of RateInfoBean along with date and rights strings; only expiryDate,
 * actFlag and shopId can be reassigned.
 */
package com.xs.wfm.bean

data class RateInfoResponse(
        val list: List<RateInfoBean>?,
        var expiryDate: String?,
        val createDate: String?,
        var actFlag: String?,
        var shopId: String?,
        val rateRights: String?,
        val activityRights: String?
)
