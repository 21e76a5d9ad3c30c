package com.xs.wfm.bean

//查询支行信息
data class BranchBankResponse(
    val rows: List<BranchBankRowsResponse>?
)
