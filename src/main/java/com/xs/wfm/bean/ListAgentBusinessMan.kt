/*
 * Wraps a nullable list of AgentBusinessMan rows, so null and empty differ.
 */
package com.xs.wfm.bean

data class ListAgentBusinessMan(
    val rows: List<AgentBusinessMan>?
)
