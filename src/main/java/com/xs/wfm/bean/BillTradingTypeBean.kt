package com.xs.wfm.bean

//账单交易类型
data class BillTradingTypeBean(
    val typeName: String?,
    var isSelected: Boolean = false,
    val tradeType: String? = null
)
