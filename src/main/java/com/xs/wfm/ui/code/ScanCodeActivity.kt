/*
 * Handles decoded QR text on a camera scan screen and returns the accepted code to the caller as
 * the activity result. A ScanCodeViewModel is created and initialised in onCreate before any
 * decode arrives. handleDecode first lets the view model recognise the text directly. Otherwise it
 * requires a "?devNo=" marker and passes the text after it to handleScanCode. A code accepted on
 * either path goes through terminalPageScanCallback. A rejected scan shows a toast and restarts
 * the preview after delayMS.
 */
package com.xs.wfm.ui.code

import android.content.Intent
import android.os.Bundle
import android.view.SurfaceView
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.talnevel.zxing.client.android.BaseCaptureActivity
import com.talnevel.zxing.client.android.ViewfinderView
import com.xs.template.ext.click
import com.xs.template.ext.showToast
import com.xs.template.utils.KLog
import com.xs.wfm.R
import extension.TAG

class ScanCodeActivity : BaseCaptureActivity() {

    private lateinit var scanCodeModel: ScanCodeViewModel
    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        // The layout must be set first, because the view lookups below and in the two view getters
        // search this layout.
        setContentView(R.layout.activity_scan_code)

        scanCodeModel =
            ViewModelProvider.AndroidViewModelFactory(application).create(ScanCodeViewModel::class.java)
        scanCodeModel.init()

        findViewById<ImageView>(R.id.iv_left).click {
            finish()
        }
    }

    override fun getViewfinderView(): ViewfinderView {
        return findViewById(R.id.customViewfinderView)
    }

    /**
     * Returns the code under KEY_RESULT with RESULT_OK and closes the screen, so only one result
     * is ever delivered.
     */
    private fun terminalPageScanCallback(resultHandleCode: String) {
        val intent = Intent()
        intent.putExtra(KEY_RESULT, resultHandleCode)
        setResult(RESULT_OK, intent)
        finish()
    }


    override fun handleDecode(result: String?) {
        KLog.d(TAG,"扫码结果：${result.toString()}")
        // Null, empty or whitespace-only text counts as a failed scan. The preview restarts after
        // 2000 ms so scanning resumes.
        if (result.isNullOrBlank()) {
            showToast("扫码失败，请重新扫码")
            restartPreviewAfterDelay(delayMS)
            return
        }
        val messageResult = scanCodeModel.handleDecode(result)
        // A type of 1 means the view model already produced the final value, so the devNo check is
        // skipped.
        if (messageResult.type == 1) {
            terminalPageScanCallback(messageResult.result)
            return
        }
        if (!result.contains("?devNo=")) {
            showToast("请认准新闪二维码")
            restartPreviewAfterDelay(delayMS)
            return
        }
        // Keeps the text after the first marker. For example, "a?devNo=123" gives "123". A second
        // marker would cut the value off there.
        val resultCode = result.split("?devNo=")[1]
        KLog.d(TAG,"截取结果：$resultCode")
        val resultHandleCode = scanCodeModel.handleScanCode(resultCode)
        KLog.d(TAG,"处理后的结果：$resultHandleCode")
        // A null from handleScanCode means the code was rejected; it falls through to the toast
        // and the delayed restart.
        if (resultHandleCode != null) {
            terminalPageScanCallback(resultHandleCode)
            return
        } else {
            showToast("请认准新闪二维码")
        }
        restartPreviewAfterDelay(delayMS)
    }

    override fun getSurfaceView(): SurfaceView {
        return findViewById(R.id.previewView)
    }


    /**
     * Each setting is copied to the viewfinder only when it is non-zero or non-null and the view
     * exists, so unset values leave the view's own defaults.
     */
    override fun initViewfinderView(viewfinderView: ViewfinderView?) {
        if (0 != scanConfig?.cornerColor) {
            if (viewfinderView != null) {
                viewfinderView.setCornerColor(scanConfig.cornerColor)
            }
        }
        if (null != scanConfig.promptText) {
            if (viewfinderView != null) {
                viewfinderView.setPromptText(scanConfig.promptText)
            }
        }
        if (0 != scanConfig.laserResId) {
            if (viewfinderView != null) {
                viewfinderView.setLaserResId(scanConfig.laserResId)
            }
        }
        if (0 != scanConfig?.maskColor) {
            if (viewfinderView != null) {
                viewfinderView.setMaskColor(scanConfig.maskColor)
            }
        }
        if (0 != scanConfig?.resultColor) {
            if (viewfinderView != null) {
                viewfinderView.setResultColor(scanConfig.resultColor)
            }
        }
        if (0 != scanConfig?.laserColor) {
            if (viewfinderView != null) {
                viewfinderView.setLaserColor(scanConfig.laserColor)
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Closes the camera driver after the base class has finished its own teardown.
        cameraManager.closeDriver()
    }

    companion object {
        const val KEY_RESULT = "result"
        /**
         * Delay in milliseconds before the preview restarts after a rejected scan.
         */
        const val delayMS = 2000L
    }
}
