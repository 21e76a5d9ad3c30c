/*
 * Keeps shopProperty and shopId as var fields, so both can be reassigned after construction.
 */
package com.xs.wfm.bean

data class SmallVGetBean(
        var shopProperty: String?,
        var shopId: String?
)
