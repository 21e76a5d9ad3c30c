package com.xs.wfm.bean

//查询支行信息
data class BranchBankRowsResponse(
    val bankNo: String?,
    val bankName: String?,
    val bankCode: String?,
    val parentBankNo: String?
)
