/*
 * First step of a password reset: the user enters a phone number and a verification code, then
 * moves to the next screen. Two text watchers enable the next button and tint the code label,
 * while the view model's countdown sets that label's enabled state and text. Tapping next copies
 * both fields into the view model and checks the code; on success it starts
 * ForgetPasswordV2Activity with both values and closes this screen.
 */
package com.xs.wfm.ui.login.forget

import android.text.Editable

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.xs.template.ext.checkPhone
import com.xs.template.ext.click
import com.xs.template.ext.takeTextWithOutSpace
import com.xs.template.utils.EditFormatUtil
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.bean.CommonTextWatcher

import kotlinx.android.synthetic.main.activity_forget_password.*

import org.jetbrains.anko.startActivity

class ForgetPasswordActivity : UenLoadingActivity() {

  private lateinit var viewModel: ForgetPasswordModel

  override fun initView() {
    setTitleText("忘记密码")
    viewModel = ViewModelProvider.AndroidViewModelFactory(application).create(ForgetPasswordModel::class.java)
    EditFormatUtil.phoneNumAddSpace(etPhone)
    etPhone.addTextChangedListener(customTextWatcher)
    etScanCode.addTextChangedListener(customPasswordTextWatcher)
    tvRecviedCode.click {
      viewModel.phone.value = etPhone.takeTextWithOutSpace()
      // The spaces added by phoneNumAddSpace are stripped first, and a code is requested only when
      // checkPhone accepts the number.
      if (viewModel.phone.value.checkPhone()) {
        viewModel.sendVerCodeWithType({}, { error -> }, "100011")
      }
    }
    viewModel.countDown.observeForever(object : Observer<Int> {
      override fun onChanged(seconds: Int?) {
        // Only values from 1 to 59 count as a running countdown: 45 shows "45 s重新获取" in grey and
        // disables the label, while null, 0 or 60 re-enables it.
        if (seconds != null && seconds > 0 && seconds < 60) {
          tvRecviedCode.isEnabled = false
          tvRecviedCode.text = "$seconds s重新获取"
          tvRecviedCode.setTextColor(resources.getColor(R.color.cB8B8B8))
        } else {
          tvRecviedCode.isEnabled = true
          tvRecviedCode.text = "获取验证码"
          // The label turns red only when the phone field has text; otherwise it keeps its current
          // colour.
          if (etPhone.takeTextWithOutSpace().isNotEmpty())
            tvRecviedCode.setTextColor(resources.getColor(R.color.cF2564B))
        }
      }
    })
    tv_next.click {
      viewModel.phone.value = etPhone.takeTextWithOutSpace()
      viewModel.code.value = etScanCode.takeTextWithOutSpace()
      // The failure callback is empty, so a rejected code leaves the screen unchanged.
      viewModel.checkVerifyCode({
        startActivity<ForgetPasswordV2Activity>(
          ForgetPasswordV2Activity.JUMP_CODE to etScanCode.text.trim().toString(),
          ForgetPasswordV2Activity.JUMP_PHONE to etPhone.takeTextWithOutSpace()
        )
        finish()
      }, {
      })
    }
  }

  override fun bindLayout() = R.layout.activity_forget_password


  override fun onDestroy() {
    super.onDestroy()
    viewModel.stopSignInCountdown()
  }

  private val customPasswordTextWatcher = object : CommonTextWatcher {
    override fun afterTextChanged(s: Editable?) {
      // Next is enabled only when both fields are non-empty after spaces are removed.
      tv_next.isEnabled = etPhone.takeTextWithOutSpace().isNotEmpty() && etScanCode.takeTextWithOutSpace().isNotEmpty()
    }
  }

  private val customTextWatcher = object : CommonTextWatcher {
    override fun afterTextChanged(s: Editable?) {
      tv_next.isEnabled = etPhone.takeTextWithOutSpace().isNotEmpty() && etScanCode.takeTextWithOutSpace().isNotEmpty()
      //验证码的获取
      if (tvRecviedCode.isEnabled) {
        // The label turns red only while it is enabled and the number has exactly 11 characters;
        // during a countdown it stays grey.
        if (etPhone.takeTextWithOutSpace().length == 11) {
          tvRecviedCode.setTextColor(resources.getColor(R.color.cF2564B))
        } else {
          tvRecviedCode.setTextColor(resources.getColor(R.color.cB8B8B8))
        }
      } else {
        tvRecviedCode.setTextColor(resources.getColor(R.color.cB8B8B8))
      }
    }
  }

}
