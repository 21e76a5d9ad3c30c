/*
 * Pairs a code with a name, both non-null, unlike the nullable MCCInfo fields.
 */
package com.xs.wfm.bean

data class MccItem(
    val code: String,
    val name: String
)
