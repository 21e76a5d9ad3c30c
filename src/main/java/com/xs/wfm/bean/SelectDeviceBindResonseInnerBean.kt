/*
 * Pairs a total kept as text with a list of item beans; both may be null.
 */
package com.xs.wfm.bean

data class SelectDeviceBindResonseInnerBean(
    val total: String?,
    val rows: List<SelectDeviceBindResonseItemBean>?
)
