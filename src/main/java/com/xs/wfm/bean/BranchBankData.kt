package com.xs.wfm.bean

//查询支行信息
data class BranchBankData(
    val bankName: String?,
    val parentBankNo: String?
)
