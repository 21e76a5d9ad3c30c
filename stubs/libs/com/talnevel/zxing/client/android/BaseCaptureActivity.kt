// Stand-in for the in-house talnevel zxing library (com.talnevel.zxing), not published.
// The camera decoder is not rebuilt: the "scanned" code is the one handed to the screen, the
// starting intent's extra "scan_result" (EXTRA_SCAN_RESULT) or, failing that, the system property
// "wfm.scan.result" set by a run or test. It is delivered once to handleDecode after onResume.
package com.talnevel.zxing.client.android

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.SurfaceView
import androidx.appcompat.app.AppCompatActivity

abstract class BaseCaptureActivity : AppCompatActivity() {

    /** From the intent extra "scan_config", else the defaults. */
    lateinit var scanConfig: ScanConfig
    val cameraManager = CameraManager()

    private val handler = Handler(Looper.getMainLooper())
    private var pendingCode: String? = null

    abstract fun getViewfinderView(): ViewfinderView

    abstract fun getSurfaceView(): SurfaceView

    /** Gets the decoded text, or null when decoding failed. */
    abstract fun handleDecode(result: String?)

    /** Applies scanConfig to the viewfinder; called on every resume. */
    open fun initViewfinderView(viewfinderView: ViewfinderView?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scanConfig = intent.getSerializableExtra(EXTRA_SCAN_CONFIG) as ScanConfig? ?: ScanConfig()
        pendingCode = intent.getStringExtra(EXTRA_SCAN_RESULT) ?: System.getProperty(PROPERTY_SCAN_RESULT)
    }

    override fun onResume() {
        super.onResume()
        cameraManager.openDriver()
        getSurfaceView()
        initViewfinderView(getViewfinderView())
        startPreview()
    }

    override fun onPause() {
        handler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    /** Starts looking for a code again after delayMS (after a rejected result). */
    fun restartPreviewAfterDelay(delayMS: Long) {
        handler.postDelayed({ startPreview() }, delayMS)
    }

    /** Delivers the handed code, if any is still waiting, on the next main-thread turn. */
    private fun startPreview() {
        val code = pendingCode ?: return
        handler.post {
            if (pendingCode != null) {
                pendingCode = null
                handleDecode(code)
            }
        }
    }

    companion object {
        const val EXTRA_SCAN_CONFIG = "scan_config"
        const val EXTRA_SCAN_RESULT = "scan_result"
        const val PROPERTY_SCAN_RESULT = "wfm.scan.result"
    }
}
