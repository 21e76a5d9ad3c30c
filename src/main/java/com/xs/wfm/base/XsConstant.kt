/*
 * Holds process-wide values: the FileProvider authority, the logged-in agent's profile fields, and
 * one shared Location. All of it is plain mutable static state with no synchronisation. It lasts
 * until the process ends or is overwritten.
 */
package com.xs.wfm.base

import com.talnevel.loclib.ULocationResult

object XsConstant {

    /** Matches the FileProvider's authorities in the manifest. */
    const val FILE_PROVIDER_AUTHORITY = "com.xs.wfm.fileprovider"

    /**
     * The logged-in agent's details, cached from the last queryAgentBasicInfo, and the last
     * location fix. Plain Java fields, so the property form and the explicit get/set functions
     * both work.
     */
    object AppConfig {
        /** Real-name status: "00" verified, "01" not yet. */
        @JvmField
        var checkStatus: String? = null

        @JvmField
        var userName: String? = null

        @JvmField
        var orgName: String? = null

        @JvmField
        var orgType: String? = null

        @JvmField
        var busContact: String? = null

        @JvmField
        var busPhone: String? = null

        @JvmField
        var email: String? = null

        @JvmField
        var recommendationCode: String? = null

        /**
         * mLocation is a val, so the Location object is never replaced, only mutated. Every holder
         * of the reference sees each new fix.
         */
        @JvmField
        val mLocation = Location()

        /**
         * Has the same effect as assigning checkStatus directly.
         */
        fun setCheckStatus(status: String?) {
            checkStatus = status
        }

        fun getUserName(): String? = userName
    }

    /** Where the device was at the last fix; 0.0/0.0 and nulls until one arrives. */
    class Location {
        var province: String? = null
        var city: String? = null
        var county: String? = null
        var address: String? = null
        var latitude: Double = 0.0
        var longitude: Double = 0.0

        /** Copies a fix; null keeps what was held. */
        fun setLocationData(result: ULocationResult?) {
            if (result == null) return
            province = result.province
            city = result.city
            county = result.county
            address = result.address
            // All six fields are overwritten together, so they always come from the same fix,
            // nulls included.
            latitude = result.latitude
            longitude = result.longitude
        }
    }
}
