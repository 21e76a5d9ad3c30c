/*
 * Describes one terminal with nine strings that may all be null, so dailyTotalTradeCnt and
 * dailyTotalAmount stay text and need parsing before any math.
 */
package com.xs.wfm.bean

data class TerminalBindBean(
    val deviceTypeName: String?,
        val deviceTypeCode: String?,
        val devNo: String?,
        val devBindTime: String?,
        val devStatus: String?,
        val dailyTotalTradeCnt:String?,
        val dailyTotalAmount:String?,
        val devPicUrl:String?,
        val termType:String?//终端类型
)
