// Stand-in for the in-house talnevel location library (com.talnevel.loclib), not published:
// one location fix with its address (empty names when no geocoder answered).
package com.talnevel.loclib

class ULocationResult {
    var province: String? = null
    var city: String? = null
    var county: String? = null
    var address: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
}
