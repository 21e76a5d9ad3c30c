package com.xs.wfm.bean

//查询支行信息
data class BranchBankRequest(
    val data: BranchBankData,
    val page: Page
)
