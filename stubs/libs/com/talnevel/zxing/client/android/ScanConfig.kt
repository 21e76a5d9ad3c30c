// Stand-in for the in-house talnevel zxing library (com.talnevel.zxing), not published:
// how the scan screen looks and behaves; travels as the intent extra "scan_config".
package com.talnevel.zxing.client.android

import java.io.Serializable

class ScanConfig : Serializable {
    var scanType: ScanType = ScanType.ALL_MODE
    /** 0 means unset: the viewfinder keeps its own colour. */
    var cornerColor: Int = 0
    var maskColor: Int = 0
    var resultColor: Int = 0
    var laserColor: Int = 0
    var laserResId: Int = 0
    var isPlayBeep: Boolean = false
    var promptText: String? = null

    enum class ScanType {
        ALL_MODE,
        QR_CODE_MODE,
        BAR_CODE_MODE
    }

    class Builder {
        private val config = ScanConfig()

        fun setScanType(scanType: ScanType): Builder {
            config.scanType = scanType
            return this
        }

        fun setCornerColor(color: Int): Builder {
            config.cornerColor = color
            return this
        }

        fun setMaskColor(color: Int): Builder {
            config.maskColor = color
            return this
        }

        fun setResultColor(color: Int): Builder {
            config.resultColor = color
            return this
        }

        fun setLaserResId(resId: Int): Builder {
            config.laserResId = resId
            return this
        }

        fun setPlayBeep(playBeep: Boolean): Builder {
            config.isPlayBeep = playBeep
            return this
        }

        fun setPromptText(promptText: String?): Builder {
            config.promptText = promptText
            return this
        }

        fun build(): ScanConfig = config
    }
}
