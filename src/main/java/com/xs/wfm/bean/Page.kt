package com.xs.wfm.bean

//分页请求
data class Page(
    val page: Int?,
    val rows: Int?
)
