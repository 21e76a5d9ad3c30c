// Stand-in for the in-house talnevel location library (com.talnevel.loclib), not published:
// receives the outcome of LocationManager.startLocation.
package com.talnevel.loclib

interface ULocationResultListener {
    fun onSuccess(locationPlatform: LocationPlatform?, locationResult: ULocationResult?)

    fun onError(locationPlatform: LocationPlatform?, errorCode: Int, errorMessage: String?)
}
