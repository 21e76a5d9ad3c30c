/*
 * Tells apart a terminal QR code that is a bare SN from one that carries the SN inside a link,
 * using one anchored pattern for both cases.
 */
package com.xs.wfm.ui.code

import androidx.lifecycle.ViewModel
import com.xs.wfm.bean.ScanResult

/**
 * Decides what a scanned terminal QR code means. A code that is a bare device SN is taken as it
 * is (type 1); a link carrying "?devNo=" is cut by the screen and its device number checked by
 * handleScanCode.
 */
class ScanCodeViewModel : ViewModel() {

    /**
     * Letters, digits, '-' and '_', 6 to 32 characters: the form of a terminal SN.
     */
    private lateinit var snRegex: Regex

    fun init() {
        // matches tests the whole string, so "AB-123_x" passes, while "AB12" (too short) and "AB
        // 123456" (a space) fail.
        snRegex = Regex("^[A-Za-z0-9_-]{6,32}$")
    }

    /**
     * type 1 with the trimmed SN when the whole code is an SN; otherwise type 0 with the code
     * unchanged.
     */
    fun handleDecode(result: String): ScanResult {
        val code = result.trim()
        return if (snRegex.matches(code)) {
            ScanResult(1, code)
        } else {
            // The untrimmed input is handed back so the screen's "?devNo=" check sees the original
            // text.
            ScanResult(0, result)
        }
    }

    /**
     * The device number after "?devNo=", without any following "&..." parameters; null when it
     * is not an SN.
     */
    fun handleScanCode(devNo: String): String? {
        // Trimming comes after the cut, so " SN123456 &v=2" gives "SN123456".
        val code = devNo.substringBefore("&").trim()
        return if (snRegex.matches(code)) code else null
    }
}
