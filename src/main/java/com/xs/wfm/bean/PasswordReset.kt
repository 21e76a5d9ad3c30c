package com.xs.wfm.bean

/**
 * Every field is nullable and has no default, so callers must pass null for any unused field.
 */
data class PasswordReset(
    /**
     * 1:普通商户/THSP,2:普通代理商/THFR
     */
    val addType: String?,
    /**
     * 验证码
     */
    val code: String?,
    val codeType : String?,
    /**
     * 上级机构id
     */
    val parentOrgId: String?,
    val password: String?,
    /**
     * 推荐人  当addType为2时 使用
     */
    val recommendId: String?,
    /**
     * scode为ios 扫码
     */
    val registerType: String?, //登录系统标示
    /**
     * 登录账号
     */
    val userName: String?,
    )
