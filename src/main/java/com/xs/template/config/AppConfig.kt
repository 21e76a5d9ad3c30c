/*
 * A process-wide object. Nothing here is saved, so every value starts as an empty string in each
 * new process and must be set again.
 */
package com.xs.template.config

/**
 * Login and client fields held in memory. The fields are plain Java fields so that both the
 * property form (AppConfig.userName) and the getX/setX functions below can be used.
 */
object AppConfig {
    @JvmField
    var accessToken: String = ""

    @JvmField
    var userName: String = ""

    @JvmField
    var userId: String = ""

    @JvmField
    var userPhone: String = ""

    /** "Android_<model>_<release>_<versionName>_WFM", set by UenApp. */
    @JvmField
    var clientInfo: String = ""

    /** The app's versionName, set by UenApp. */
    @JvmField
    var clientVersion: String = ""

    /**
     * There is no matching setter; the token is written through the field.
     */
    fun getAccessToken(): String = accessToken

    fun getUserName(): String = userName

    fun setUserName(name: String) {
        userName = name
    }

    fun getUserPhone(): String = userPhone

    fun setUserPhone(phone: String) {
        userPhone = phone
    }

    /** Forgets the logged-in user; the client fields stay. */
    fun release() {
        accessToken = ""
        userName = ""
        userId = ""
        userPhone = ""
    }
}
