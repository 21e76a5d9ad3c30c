// Stand-in for the in-house talnevel location library (com.talnevel.loclib), not published:
// which source gave a fix. This stand-in uses the platform's GPS and network providers.
package com.talnevel.loclib

enum class LocationPlatform {
    GPS,
    NETWORK
}
