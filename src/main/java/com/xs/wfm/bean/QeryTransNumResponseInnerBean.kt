/*
 * Used as QeryTransNumResponseBean.pageData; rows itself may be null, not only empty.
 */
package com.xs.wfm.bean

data class QeryTransNumResponseInnerBean (
        val rows: List<QeryTransNumResponseItemBean>?
)
