/*
 * Four read-only nullable strings with no defaults, so each must be passed.
 */
package com.xs.wfm.bean

data class AgentInfoBean(
    val name: String?,
    val orgNo: String?,
    val phone: String?,
    val type: String?
)
