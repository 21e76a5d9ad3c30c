/*
 * BusinessAuthViewModel holds the form state. Watchers and activity results write its live values
 * and call btnEnableNotify, while observers push bankName, bankBranchName and btnEnable back into
 * the views. Bank data comes in steps: a card number, then getCardInfo for the bank, then
 * ChooseBankBranchActivity for the branch. Editing the card number resets the later steps, and
 * photos reach the view model through takePhoto and CameraResult.
 */
package com.xs.wfm.ui.auth

import android.content.Intent
import android.text.Editable
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.talnevel.camera.CameraResult
import com.xs.template.ext.click
import com.xs.template.ext.showToast
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.bean.CommonTextWatcher
import com.xs.wfm.ui.common.ChooseBankBranchActivity
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Enterprise authentication: licence photo (busLicenseRecognition fills name and number), bank
 * card photo (bankCardRecognition) or a typed card number looked up with getCardInfo, the branch
 * from ChooseBankBranchActivity and the reserved phone; the button submits companyAuth once the
 * view model's fields are set. The outcome is shown by BusinessAuthStatusActivity (in review, or
 * failed with the reason).
 */
class BusinessAuthActivity : UenLoadingActivity() {

    private lateinit var viewModel: BusinessAuthViewModel

    override fun bindLayout(): Int = R.layout.activity_business_auth

    override fun initView() {
        // Created straight from the factory rather than through a ViewModelProvider store, so each
        // initView call gets a new instance.
        viewModel = ViewModelProvider.AndroidViewModelFactory(application).create(BusinessAuthViewModel::class.java)
        setTitleText("企业认证")

        val etCardNo = findViewById<EditText>(R.id.et_ba_card_no)
        val etPhone = findViewById<EditText>(R.id.et_ba_phone)
        val btnSubmit = findViewById<Button>(R.id.btn_ba_submit)

        viewModel.btnEnable.observe(this, Observer { btnSubmit.isEnabled = it == true })
        viewModel.bankName.observe(this, Observer { findViewById<TextView>(R.id.tv_ba_bank_name).text = it })
        viewModel.bankBranchName.observe(this, Observer { findViewById<TextView>(R.id.tv_ba_branch).text = it })
        // bankNo is the last field getCardInfo sets, so the button is rechecked once all are in.
        viewModel.bankNo.observe(this, Observer { viewModel.btnEnableNotify() })

        findViewById<ImageView>(R.id.iv_ba_license).click {
            takePhoto(RC_LICENSE, "拍摄营业执照，尝试对齐边缘")
        }
        findViewById<ImageView>(R.id.iv_ba_bank_card).click {
            takePhoto(RC_BANK_CARD, "拍摄银行卡照片，尝试对齐边缘")
        }
        findViewById<EditText>(R.id.et_ba_license_name).addTextChangedListener(object : CommonTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.licenseName.value = s?.toString()?.trim()
                viewModel.btnEnableNotify()
            }
        })
        findViewById<EditText>(R.id.et_ba_license_no).addTextChangedListener(object : CommonTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.licenseNo.value = s?.toString()?.trim()
                viewModel.btnEnableNotify()
            }
        })
        etCardNo.addTextChangedListener(object : CommonTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Spaces are removed, and a null Editable becomes an empty string; a typed 1234
                // 5678 9012 345 is stored as 123456789012345.
                val cardNo = s?.toString()?.replace(" ", "") ?: ""
                // If the text equals the stored number, such as when setText writes back a
                // recognised number without spaces, nothing is cleared.
                if (cardNo != viewModel.cardNo.value) {
                    // Another card: its bank, branch and reserved phone must be given again.
                    viewModel.cardNo.value = cardNo
                    viewModel.clear()
                    // Clearing the phone field fires its watcher too, which stores an empty
                    // reservedMobile.
                    etPhone.setText("")
                    viewModel.btnEnableNotify()
                }
            }
        })
        etPhone.addTextChangedListener(object : CommonTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.reservedMobile.value = s?.toString()?.trim()
                viewModel.btnEnableNotify()
            }
        })
        findViewById<TextView>(R.id.tv_ba_bank_name).click {
            // A null number or fewer than 15 characters is rejected before getCardInfo; 16 digits,
            // for example, pass.
            if ((viewModel.cardNo.value?.length ?: 0) < 15) {
                showToast("请输入正确的银行卡号")
            } else {
                viewModel.getCardInfo()
            }
        }
        findViewById<TextView>(R.id.tv_ba_branch).click {
            // A null or blank bankName blocks the branch screen; otherwise the view model's
            // parentBankNo is passed as an extra.
            if (viewModel.bankName.value.isNullOrBlank()) {
                showToast("请先选择所属银行")
            } else {
                startActivityForResult<ChooseBankBranchActivity>(
                    RC_BRANCH_BANK,
                    "parentBankNo" to viewModel.parentBankNo.value
                )
            }
        }
        btnSubmit.click {
            // companyAuth takes two callbacks. The first opens the status screen as REVIEW, and
            // the second as FAIL with the reason; both finish this form.
            viewModel.companyAuth({
                startActivity<BusinessAuthStatusActivity>(
                    BusinessAuthStatusActivity.STATUS to BusinessAuthStatusActivity.REVIEW
                )
                finish()
            }, { reason ->
                startActivity<BusinessAuthStatusActivity>(
                    BusinessAuthStatusActivity.STATUS to BusinessAuthStatusActivity.FAIL,
                    BusinessAuthStatusActivity.REASON to reason
                )
                finish()
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result without RESULT_OK returns early, including one from the branch screen.
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            RC_LICENSE -> {
                // A missing base64 leaves the form unchanged; the bitmap only fills the preview.
                val base64 = CameraResult.base64 ?: return
                val bitmap = CameraResult.bitmap
                viewModel.licenseRecognition(base64) {
                    bitmap?.let { findViewById<ImageView>(R.id.iv_ba_license).setImageBitmap(it) }
                    // setText fires the field watchers, which store the values trimmed and re-run
                    // btnEnableNotify.
                    findViewById<EditText>(R.id.et_ba_license_name).setText(viewModel.licenseName.value)
                    findViewById<EditText>(R.id.et_ba_license_no).setText(viewModel.licenseNo.value)
                }
            }
            RC_BANK_CARD -> {
                val base64 = CameraResult.base64 ?: return
                val bitmap = CameraResult.bitmap
                viewModel.bankCardRecognition(base64) {
                    bitmap?.let { findViewById<ImageView>(R.id.iv_ba_bank_card).setImageBitmap(it) }
                    // setText fires the card watcher. If the number differs from the stored one
                    // once spaces are removed, bank, branch and phone are cleared.
                    findViewById<EditText>(R.id.et_ba_card_no).setText(viewModel.cardNo.value)
                }
            }
            RC_BRANCH_BANK -> {
                // bankBranchName feeds the observer that shows it, while bankBranch is stored
                // without display; a missing extra gives null.
                viewModel.bankBranchName.value = data?.getStringExtra("bankBranchName")
                viewModel.bankBranch.value = data?.getStringExtra("bankBranch")
                viewModel.btnEnableNotify()
            }
        }
    }

    companion object {
        /**
         * 311 to 313 stay apart from AuthActivity's 301 and 302, though both screens open the
         * camera through takePhoto.
         */
        const val RC_LICENSE = 311
        const val RC_BANK_CARD = 312
        const val RC_BRANCH_BANK = 313
    }
}
