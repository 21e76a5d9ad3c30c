package com.xs.wfm.bean

// 查询设备绑定数量响应
data class SelectDeviceBindResonseBean(
    val data: SelectDeviceBindResonseInnerBean?,
    val totalNumber: String?

)
