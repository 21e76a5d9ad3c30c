/*
 * Holds twelve non-null properties describing one menu record; only menuLink can be reassigned
 * after construction.
 */
package com.xs.wfm.bean

data class HomeMenuData(
    val createTime: String,
    val createUser: Int,
    val dataStatus: String,
    val dataVersion: Int,
    val id: Int,
    val menuIcon: String,
    var menuLink: String,
    val menuName: String,
    val menuSort: Int,
    val menuStatus: String,
    val updateTime: String,
    val updateUser: Int
)
