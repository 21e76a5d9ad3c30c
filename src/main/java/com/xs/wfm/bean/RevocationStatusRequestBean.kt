/*
 * Pairs a check-status type with a shop id, both non-null strings.
 */
package com.xs.wfm.bean

data class RevocationStatusRequestBean(val checkStatusType: String, val shopId: String)
