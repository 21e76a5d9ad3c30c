/*
 * Pairs an optional AgentBusinessMan with a Page; only data defaults to null.
 */
package com.xs.wfm.bean

data class AgentBusinessManQuery(
    val data: AgentBusinessMan? = null,
    val page: Page?
)
