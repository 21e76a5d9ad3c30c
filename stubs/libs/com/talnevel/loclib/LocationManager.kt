// Stand-in for the in-house talnevel location library (com.talnevel.loclib), not published.
// The device's location SDK is not rebuilt: this answers from android.location.LocationManager
// (last known GPS or network fix, else one fresh update) and fills the address with
// android.location.Geocoder when one is present.
package com.talnevel.loclib

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import android.location.LocationManager as PlatformLocationManager

class LocationManager private constructor() {

    private var context: Context? = null
    private val listeners = CopyOnWriteArrayList<ULocationResultListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun init(context: Context?) {
        this.context = context?.applicationContext
    }

    fun addLocationListener(listener: ULocationResultListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeLocationListener(listener: ULocationResultListener) {
        listeners.remove(listener)
    }

    /** Answers every listener once, with onSuccess or onError. */
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    fun startLocation() {
        val context = context
        if (context == null) {
            notifyError(LocationPlatform.GPS, ERROR_NOT_INIT, "LocationManager.init was not called")
            return
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as PlatformLocationManager
        try {
            for (provider in PROVIDERS) {
                val location = manager.getLastKnownLocation(provider)
                if (location != null) {
                    resolve(context, platformOf(provider), location)
                    return
                }
            }
            val provider = PROVIDERS.firstOrNull { manager.isProviderEnabled(it) }
            if (provider == null) {
                notifyError(LocationPlatform.GPS, ERROR_NO_PROVIDER, "no location provider is enabled")
                return
            }
            manager.requestSingleUpdate(provider, object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    resolve(context, platformOf(provider), location)
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                }

                override fun onProviderEnabled(provider: String) {
                }

                override fun onProviderDisabled(provider: String) {
                    notifyError(platformOf(provider), ERROR_NO_PROVIDER, "$provider was disabled")
                }
            }, Looper.getMainLooper())
        } catch (e: SecurityException) {
            notifyError(LocationPlatform.GPS, ERROR_PERMISSION, e.message)
        } catch (e: IllegalArgumentException) {
            notifyError(LocationPlatform.GPS, ERROR_NO_PROVIDER, e.message)
        }
    }

    /** Looks up the address off the main thread, then answers on the main thread. */
    @Suppress("DEPRECATION")
    private fun resolve(context: Context, platform: LocationPlatform, location: Location) {
        Thread {
            val result = ULocationResult()
            result.latitude = location.latitude
            result.longitude = location.longitude
            if (Geocoder.isPresent()) {
                try {
                    val address = Geocoder(context, Locale.CHINA)
                        .getFromLocation(location.latitude, location.longitude, 1)
                        ?.firstOrNull()
                    if (address != null) {
                        result.province = address.adminArea
                        result.city = address.locality ?: address.subAdminArea
                        result.county = address.subLocality
                        result.address = address.getAddressLine(0)
                    }
                } catch (e: Exception) {
                    // No address: the fix is still reported with its coordinates.
                }
            }
            mainHandler.post {
                for (listener in listeners) {
                    listener.onSuccess(platform, result)
                }
            }
        }.start()
    }

    private fun notifyError(platform: LocationPlatform, code: Int, message: String?) {
        mainHandler.post {
            for (listener in listeners) {
                listener.onError(platform, code, message)
            }
        }
    }

    private fun platformOf(provider: String): LocationPlatform {
        return if (provider == PlatformLocationManager.GPS_PROVIDER) LocationPlatform.GPS else LocationPlatform.NETWORK
    }

    companion object {
        const val ERROR_NOT_INIT = 1
        const val ERROR_PERMISSION = 2
        const val ERROR_NO_PROVIDER = 3

        private val PROVIDERS = listOf(PlatformLocationManager.GPS_PROVIDER, PlatformLocationManager.NETWORK_PROVIDER)
        private val instance = LocationManager()

        @JvmStatic
        fun getInstance(): LocationManager = instance
    }
}
