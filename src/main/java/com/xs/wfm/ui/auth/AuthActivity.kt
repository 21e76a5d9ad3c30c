/*
 * The view model holds the form state. Text watchers copy trimmed input into its live values and
 * call btnNotify, and isEnabled toggles the submit button. Photos go through takePhoto to
 * AuthCameraActivity and come back in onActivityResult. There the shared CameraResult is sent to
 * idCardRecognition, and the views are filled in its callback.
 */
package com.xs.wfm.ui.auth

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.talnevel.camera.AuthCameraActivity
import com.talnevel.camera.CameraResult
import com.xs.template.ext.click
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.bean.CommonTextWatcher
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Personal real-name authentication: the ID card's two sides are photographed, recognition fills
 * name and number (both still editable), and the button submits realNameAuth once all four are
 * set. Success shows AuthStatusActivity and returns RESULT_OK to a caller waiting for a result.
 */
class AuthActivity : UenLoadingActivity() {

    private lateinit var viewModel: AuthViewModel

    override fun bindLayout(): Int = R.layout.activity_auth

    override fun initView() {
        // Created straight from the factory rather than through a ViewModelProvider store, so each
        // initView call gets a new instance.
        viewModel = ViewModelProvider.AndroidViewModelFactory(application).create(AuthViewModel::class.java)
        setTitleText("实名认证")

        val btnSubmit = findViewById<Button>(R.id.btn_auth_submit)
        // it == true turns a null value into a disabled button.
        viewModel.isEnabled.observe(this, Observer { btnSubmit.isEnabled = it == true })

        findViewById<ImageView>(R.id.iv_auth_front).click {
            takePhoto(RC_FRONT, "拍摄身份证人像面，尝试对齐边缘")
        }
        findViewById<ImageView>(R.id.iv_auth_back).click {
            takePhoto(RC_BACK, "拍摄身份证国徽面，尝试对齐边缘")
        }
        findViewById<EditText>(R.id.et_auth_name).addTextChangedListener(object : CommonTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable stores null; otherwise the trimmed text, possibly empty, is
                // stored.
                viewModel.userRealName.value = s?.toString()?.trim()
                viewModel.btnNotify()
            }
        })
        findViewById<EditText>(R.id.et_auth_id).addTextChangedListener(object : CommonTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.cerNo.value = s?.toString()?.trim()
                viewModel.btnNotify()
            }
        })
        btnSubmit.click {
            viewModel.realNameAuth {
                startActivity<AuthStatusActivity>()
                // setResult comes before finish, so a caller started for result receives
                // RESULT_OK.
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /**
     * The camera leaves the photo in CameraResult; "2" is the front side for recognition, "3"
     * the back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled captures and any other request code are ignored.
        if (resultCode != RESULT_OK || (requestCode != RC_FRONT && requestCode != RC_BACK)) {
            return
        }
        // Without base64 nothing is recognised; the bitmap only fills the preview and may be null.
        val base64 = CameraResult.base64 ?: return
        val bitmap = CameraResult.bitmap
        if (requestCode == RC_FRONT) {
            viewModel.idCardRecognition("2", base64) {
                bitmap?.let { findViewById<ImageView>(R.id.iv_auth_front).setImageBitmap(it) }
                // setText fires the field watchers, so the values are stored trimmed again and
                // btnNotify re-runs.
                findViewById<EditText>(R.id.et_auth_name).setText(viewModel.userRealName.value)
                findViewById<EditText>(R.id.et_auth_id).setText(viewModel.cerNo.value)
            }
        } else {
            viewModel.idCardRecognition("3", base64) {
                bitmap?.let { findViewById<ImageView>(R.id.iv_auth_back).setImageBitmap(it) }
            }
        }
    }

    companion object {
        /**
         * 301 and 302 tell the two sides apart when the camera returns.
         */
        const val RC_FRONT = 301
        const val RC_BACK = 302
    }
}

/** Opens the camera for a photo to recognise (both auth forms); it comes back in CameraResult. */
internal fun Activity.takePhoto(requestCode: Int, rightMsg: String) {
    // The extras are left_msg and right_msg; the left text is fixed and says only landscape shots
    // are supported.
    startActivityForResult<AuthCameraActivity>(
        requestCode,
        "left_msg" to "为提高识别率，仅支持横屏拍照",
        "right_msg" to rightMsg
    )
}
