/*
 * Request fields for trade payment details; only orgId may be omitted, defaulting to null.
 */
package com.xs.wfm.bean

data class QueryTradePaymentDetailRequest(
    val orgId: String? = null,//组织id
    val dateUnit: String,//日期单位：day日，month月
    val tradDate: String,//交易日期：yyyymmdd
    val type: String,//类型：0.扫码收款，1.pos交易
) {

}
