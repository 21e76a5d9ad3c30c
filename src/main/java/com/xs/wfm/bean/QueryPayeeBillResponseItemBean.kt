/*
 * One trade date's amount totals, all nullable strings, at three levels.
 */
package com.xs.wfm.bean

data class QueryPayeeBillResponseItemBean(
    val tradeDate: String?,//交易日期
    val totalAmount: String?,//收款单总金额(元)
    val mercTotalAmount: String?,//商圈当前日期收款单总金额(元)
    val groupTotalAmount: String?//集团当前日期收款单总金额(元)
)
