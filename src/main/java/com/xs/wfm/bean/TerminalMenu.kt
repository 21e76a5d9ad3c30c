package com.xs.wfm.bean

//终端操作菜单
data class TerminalMenu(
    val operate: Boolean?,
    val show: Boolean?,
)
