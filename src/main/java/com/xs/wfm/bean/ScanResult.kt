package com.xs.wfm.bean

/**
 * 扫描结果
 */
data class ScanResult(var type: Int, var result: String)
