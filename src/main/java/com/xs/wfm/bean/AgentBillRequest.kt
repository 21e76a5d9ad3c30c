package com.xs.wfm.bean

/**
 * 流水请求参数
 */
data class AgentBillRequest(val page: String?, val rows: String?,
                            val billMonth: String? = null,
                            val tradeType: String? = null
)
