/*
 * Wraps a nullable list of MCCInfo entries, so null and empty differ.
 */
package com.xs.wfm.bean

data class MCCInfoList(
    val mccInfos: List<MCCInfo>?
)
