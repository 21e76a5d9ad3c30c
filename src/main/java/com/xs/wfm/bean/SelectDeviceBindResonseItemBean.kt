/*
 * Holds one createTime string and one bindNumber string, either of which may be null.
 */
package com.xs.wfm.bean

data class SelectDeviceBindResonseItemBean(
    val createTime: String?,
    val bindNumber: String?
)
