/*
 * Holds agent profile and status fields, each a read-only nullable String, so callers must handle
 * null for any value.
 */
package com.xs.wfm.bean

data class AgentBasicInfoData(
val phone:String?,
val email:String?,
val busLicName:String?,
val busContact:String?,
val busPhone:String?,
val userName:String?,
val checkStatus:String?,
val auditStatus:String?,
val orgName:String?,
val orgNo:String?,
val orgType:String?,
val companyStatus:String?,
val recommendationCode:String?
)
