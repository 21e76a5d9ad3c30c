/*
 * Runs a phone-and-code login screen whose state lives in LoginViewModel: the two inputs are
 * copied into its phone and code LiveData on tap, and its agreement flag and countdown drive the
 * checkbox icon and the code button. The login button is enabled only while both fields hold
 * non-space text. initView must create the view model before any listener or observer reads it,
 * and onDestroy stops the countdown.
 */
package com.xs.wfm.ui.login

import android.text.Editable
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.xs.template.bean.ErrorMessage
import com.xs.template.ext.checkPhone
import com.xs.template.ext.click
import com.xs.template.ext.hideKeyboard
import com.xs.template.ext.takeTextWithOutSpace
import com.xs.template.utils.EditFormatUtil
import com.xs.wfm.R
import com.xs.wfm.base.H5UrlRouter
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.base.UrlEnum
import com.xs.wfm.bean.CommonTextWatcher
import com.xs.wfm.ui.login.forget.ForgetPasswordActivity
import com.xs.wfm.webview.WfmWebviewActivity
import kotlinx.android.synthetic.main.layout_login.*
import org.jetbrains.anko.startActivity

class LoginActivity : UenLoadingActivity() {

    private val customTextWatcher = object : CommonTextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            super.beforeTextChanged(s, start, count, after)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            super.onTextChanged(s, start, count, after)
        }

        override fun afterTextChanged(s: Editable?) {
            // Runs after every edit of either field; both texts are checked with spaces removed,
            // so separators in the phone field don't count as content.
            tv_login.isEnabled = et_phone_login.takeTextWithOutSpace().isNotEmpty()
                    && et_code_login.takeTextWithOutSpace().isNotEmpty()
        }
    }


    private lateinit var viewModel: LoginViewModel

    override fun bindLayout(): Int = R.layout.layout_login

    override fun initView() {
        hideTitle()
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // Calling the factory directly builds a new model each time initView runs, rather than one
        // held by the activity's ViewModelStore.
        viewModel =
            ViewModelProvider.AndroidViewModelFactory(application).create(LoginViewModel::class.java)
        EditFormatUtil.phoneNumAddSpace(et_phone_login)

        // The watchers are attached before the setText calls below, so restoring saved values also
        // updates the login button state.
        et_phone_login.addTextChangedListener(customTextWatcher)
        et_code_login.addTextChangedListener(customTextWatcher)

        et_phone_login.setText(viewModel.phone.value?.toString())
        et_code_login.setText(viewModel.code.value?.toString())

        viewModel.isSelectedUserInfo.observe(this, Observer {
            // A null value counts as unselected.
            if (it == true) {
                ivSelect.setImageResource(R.drawable.icon_login_selected)
            } else {
                ivSelect.setImageResource(R.drawable.icon_login_selected_no)
            }
        })

        tv_userInfo_to_1.click {
            startActivity<WfmWebviewActivity>(
                "url" to H5UrlRouter.url(UrlEnum.USER_AGREEMENT),
                "show_title_bar" to true,
                "SHOW_TITLE_CONTENT" to "用户协议"
            )
        }

        tv_userInfo_to_2.click {
            startActivity<WfmWebviewActivity>(
                "url" to H5UrlRouter.url(UrlEnum.PRIVACY_POLICY),
                "show_title_bar" to true,
                "SHOW_TITLE_CONTENT" to "隐私政策"
            )
        }

        tvForgetPassword.click {
            startActivity<ForgetPasswordActivity>()
        }

        ll_user_info.click {
            // Null counts as false here, so the first tap selects the agreement.
            viewModel.isSelectedUserInfo.value =
                viewModel.isSelectedUserInfo.value != true
        }

        viewModel.countDown.observeForever {
            // Only values from 1 to 59 lock the button: 45 shows "45 s" disabled, while null, 0 or
            // 60 re-enable it with the default label.
            if (it != null && it > 0 && it < 60) {
                tv_get_code.isEnabled = false
                tv_get_code.text = "${it} s"
            } else {
                tv_get_code.isEnabled = true
                tv_get_code.text = "获取验证码"
            }
        }


        tv_get_code.click {
            // The phone is stored before validation, and a code is requested only if checkPhone
            // passes.
            viewModel.phone.value = et_phone_login.takeTextWithOutSpace()
            if (viewModel.phone.value.checkPhone()) {
                viewModel.sendVerCodeWithType(
                    {},
                    { _: ErrorMessage? -> },
                    "100006"
                )
            }
        }


        tv_login.click {

            viewModel.phone.value = et_phone_login.takeTextWithOutSpace()
            // The code is trimmed only at its ends, unlike the phone, which loses every space.
            viewModel.code.value = et_code_login.text.trim().toString()
            // An invalid phone returns before the keyboard is hidden or login is called.
            if (viewModel.phone.value.checkPhone().not()) return@click

            tv_login.hideKeyboard()

            viewModel.login(this)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy so the countdown stops along with the screen.
        viewModel.stopSignInCountdown()
    }

}
