package com.xs.wfm.bean

/**
 * 账户流水
 */
data class AgentBillBean (
        val agentBillList:List<BillDayBean>?,
        val billMonth:String?,
        val expenditure:String?,
        val income:String?
)
