/*
 * One element of QeryTransNumResponseInnerBean.rows, holding a nullable tradeDate and orderNumber.
 */
package com.xs.wfm.bean

data class QeryTransNumResponseItemBean (
        val tradeDate: String?,
        val orderNumber: String?
)
