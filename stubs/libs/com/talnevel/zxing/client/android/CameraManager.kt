// Stand-in for the in-house talnevel zxing library (com.talnevel.zxing), not published.
// No camera is driven: this only keeps the open/closed state the capture screen asks for.
package com.talnevel.zxing.client.android

class CameraManager {

    var isOpen: Boolean = false
        private set

    fun openDriver() {
        isOpen = true
    }

    fun closeDriver() {
        isOpen = false
    }
}
