/*
 * Runs the terminal QR scan flow on one screen. At start it builds a ScanCodeViewModel, prepares
 * its pattern and passes any decoded text to handleDecode. That text either returns a device
 * number to the caller and closes the screen, or shows a toast and leaves the screen open. The
 * view model first checks whether the whole text is an SN; only when it is not is the text cut at
 * "?devNo=" and its tail checked.
 */
package com.xs.wfm.ui.code

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.talnevel.zxing.client.android.BaseCaptureActivity
import com.xs.template.ext.showToast
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity

/**
 * Terminal QR scanner for API 23+ (the Huawei scan kit in the product). The scan kit is not part
 * of this build: the decoded text comes from the scanner stand-in's inputs, as ScanCodeActivity's
 * does (the intent extra "scan_result", else the system property "wfm.scan.result"), and goes
 * through the same checks as ScanCodeActivity; an accepted code is returned as RESULT_OK with the
 * extra "result".
 */
class ScanCodeHmsActivity : UenLoadingActivity() {

    private lateinit var scanCodeModel: ScanCodeViewModel

    override fun bindLayout(): Int = R.layout.activity_scan_code_hms

    override fun initView() {
        setTitleText("扫一扫")
        scanCodeModel =
            ViewModelProvider.AndroidViewModelFactory(application).create(ScanCodeViewModel::class.java)
        // init must run before any handleDecode call, because the view model's pattern is lateinit
        // and reading it earlier throws.
        scanCodeModel.init()
        (intent?.getStringExtra(KEY_SCAN_RESULT) ?: System.getProperty(BaseCaptureActivity.PROPERTY_SCAN_RESULT))
            ?.let { handleDecode(it) }
    }

    /**
     * A blank code, a code without "?devNo=" and a device number that is not accepted are
     * refused with a toast; the screen stays open for another scan.
     */
    private fun handleDecode(result: String) {
        if (result.isBlank()) {
            showToast("扫码失败，请重新扫码")
            return
        }
        val messageResult = scanCodeModel.handleDecode(result)
        if (messageResult.type == 1) {
            returnResult(messageResult.result)
            return
        }
        // Reached only when the view model gave type 0, so the text is not a bare SN.
        if (!result.contains("?devNo=")) {
            showToast("请认准新闪二维码")
            return
        }
        // split cuts at every "?devNo=" and [1] takes the text after the first one. For example
        // "p?devNo=AB12345&t=1" gives "AB12345&t=1", which handleScanCode then cuts at '&'.
        val resultHandleCode = scanCodeModel.handleScanCode(result.split("?devNo=")[1])
        if (resultHandleCode != null) {
            returnResult(resultHandleCode)
        } else {
            showToast("请认准新闪二维码")
        }
    }

    private fun returnResult(code: String) {
        val intent = Intent()
        intent.putExtra("result", code)
        // The caller receives the device number under "result" together with RESULT_OK; finish
        // closes the screen right after.
        setResult(RESULT_OK, intent)
        finish()
    }

    companion object {
        const val KEY_SCAN_RESULT = "scan_result"
    }
}
