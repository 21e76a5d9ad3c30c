/*
 * Immutable user record: every field is nullable except userStatus, which callers must always
 * supply, and age is the only Int.
 */
package com.xs.wfm.bean

data class BaseUser(
    val age: Int?,
    val allotFlag: String?,
    val departmentId: String?,
    val email: String?,
    val orgLvl: String?,
    val password: String?,
    val phone: String?,
    val role: String?,
    val sex: String?,
    val userId: String?,
    val userName: String?,
    val userReallyName: String?,
    val userStatus: String
)
