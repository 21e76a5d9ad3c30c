/*
 * Wraps one nullable string id, so equality compares only that id.
 */
package com.xs.wfm.bean

data class BankPubCardInfoBean(val id: String?)
