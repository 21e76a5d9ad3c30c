/*
 * Lets the signed-in user change their login password. The three input fields share one watcher
 * that enables the confirm button only while all of them hold text. Tapping the button loads the
 * old password, the new password and the stored user name into the view model. It then checks that
 * both new entries match and pass the pattern check, and only then asks the view model to update
 * the password. On success the form and button are replaced by a success panel whose button closes
 * the screen.
 */
package com.xs.wfm.ui.setting.password

import android.text.Editable
import androidx.lifecycle.ViewModelProvider
import com.talnevel.utilslib.tools.URegexUtils
import com.xs.template.ext.click
import com.xs.template.ext.hide
import com.xs.template.ext.show
import com.xs.template.ext.showToast
import com.xs.template.ext.takeTextWithOutSpace
import com.xs.template.widget.CustomToast
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.base.XsConstant
import com.xs.wfm.bean.CommonTextWatcher
import com.xs.wfm.ui.login.forget.ForgetPasswordModel
import kotlinx.android.synthetic.main.activity_change_password.*

/**
 * 描述：修改密码
 */
class ChangePasswordActivity : UenLoadingActivity() {

    // Created in initView through the application factory, so it must not be touched before
    // initView runs.
    lateinit var viewModel: ForgetPasswordModel

    // A single instance is attached to all three fields, and every edit re-checks all of them, so
    // the button state never depends on which field changed.
    private val customTextWatcher = object : CommonTextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val isBottomEnabled = etPassword.takeTextWithOutSpace().isNotEmpty()
                    && etNewPassword.takeTextWithOutSpace().isNotEmpty()
                    && etNewPasswordTwo.takeTextWithOutSpace().isNotEmpty()
            tv_sure.isEnabled = isBottomEnabled
        }
    }


    override fun initView() {
        setTitleText("修改密码")

        viewModel = ViewModelProvider.AndroidViewModelFactory(this.application).create(ForgetPasswordModel::class.java)

        etPassword.addTextChangedListener(customTextWatcher)
        etNewPassword.addTextChangedListener(customTextWatcher)
        etNewPasswordTwo.addTextChangedListener(customTextWatcher)

        tv_sure.click {
            // The view model is filled before validation, so it keeps these values even when a
            // check below rejects the tap.
            viewModel.oldPassword.value = etPassword.text.toString().trim()
            viewModel.password.value = etNewPassword.text.toString().trim()
            viewModel.userName.value = XsConstant.AppConfig.getUserName()
            // Both sides are trimmed, so "abc " and "abc" count as equal.
            if (etNewPassword.text.toString().trim() != etNewPasswordTwo.text.toString().trim()) {
                showToast("密码不一致", CustomToast.INFO)
                return@click
            }
            // 8-20 characters, mixing at least two of letters, digits and symbols
            if (!URegexUtils.isMatch(
                    "^(?![0-9]+\$)(?![a-zA-Z]+\$)(?!([^(0-9a-zA-Z)]|[\\(\\)])+\$)([^(0-9a-zA-Z)]|[\\(\\)]|[a-zA-Z]|[0-9]){8,20}\$",
                    viewModel.password.value
                )
            ) {
                showToast("密码8-20位，字母数字和符号3种组合", CustomToast.INFO)
                return@click
            }
            // The first lambda runs on success and swaps the form for the success panel.
            viewModel.updatePasswordByUserName({
                linPassword.hide()
                tv_sure.hide()
                linSuccess.show()
            }, {

            })

        }
        tvSuccess.click {
            finish()
        }
    }


    override fun bindLayout(): Int {
        return R.layout.activity_change_password
    }


}
