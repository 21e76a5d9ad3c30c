/*
 * Immutable list-item value in which only image and name are required; url defaults to empty.
 */
package com.xs.wfm.bean

data class ItemMineBean(
    val image: Int,
    val name: String,
    val url: String = "",
    val isOperate: Boolean? = false,
    val isOpen: Boolean = true
)
