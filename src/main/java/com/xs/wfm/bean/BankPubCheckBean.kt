/*
 * Holds one nullable payStatus string, with data-class equality and copy.
 */
package com.xs.wfm.bean

data class BankPubCheckBean (
    val payStatus:String?,
)
