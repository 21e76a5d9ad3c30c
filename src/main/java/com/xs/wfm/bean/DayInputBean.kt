/*
 * Holds merchant and org input figures as nullable strings, plus orgId.
 */
package com.xs.wfm.bean

data class DayInputBean(val inputMerchantNum:String?,
                        val inputOrgNum:String?,
                        val orgId: String?)
