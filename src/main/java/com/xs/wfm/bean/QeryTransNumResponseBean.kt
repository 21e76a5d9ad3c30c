package com.xs.wfm.bean

/**
 *  @desc   : 查询交易流水返回结果
 */
data class QeryTransNumResponseBean (
        val pageData: QeryTransNumResponseInnerBean?,
        val totalNumber: String?
)
