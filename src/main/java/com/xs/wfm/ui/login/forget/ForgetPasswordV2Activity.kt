/*
 * Resets a forgotten password: the activity copies the code and phone passed in its intent into a
 * ForgetPasswordModel, keeps the confirm button enabled only while both password fields hold text,
 * and on tap checks that the two entries match and meet the format rule before asking the model to
 * reset the password. On success the form and button are hidden and a success panel is shown,
 * whose button closes the screen.
 */
package com.xs.wfm.ui.login.forget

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
import com.xs.wfm.bean.CommonTextWatcher
import kotlinx.android.synthetic.main.activity_forget_passwordv2.*

class ForgetPasswordV2Activity:UenLoadingActivity() {
    companion object{
        const val JUMP_CODE = "code"
        const val JUMP_PHONE = "phone"
    }
    private lateinit var viewModel: ForgetPasswordModel
    override fun bindLayout() = R.layout.activity_forget_passwordv2

    override fun initView() {
        setTitleText("忘记密码")
        tv_sure.text="确定"
        viewModel = ViewModelProvider.AndroidViewModelFactory(application).create(ForgetPasswordModel::class.java)
        viewModel.apply {
            code.value= intent.getStringExtra(JUMP_CODE)
            phone.value= intent.getStringExtra(JUMP_PHONE)
        }
        this.etNewPassword.addTextChangedListener(customTextWatcher)
        this.etNewPasswordTwo.addTextChangedListener(customTextWatcher)
        tv_sure.click {
            // Both entries are trimmed before comparing, so leading or trailing spaces never cause
            // a mismatch.
            viewModel.pwd1.value=etNewPassword.text.trim().toString()
            viewModel.pwd2.value=etNewPasswordTwo.text.trim().toString()
            if (viewModel.pwd1.value!=viewModel.pwd2.value){
                "密码不一致".showToast(CustomToast.INFO)
                return@click
            }
            // Accepts 8 to 20 characters drawn from letters, digits and any other symbol
            // (parentheses count as symbols), but rejects input made only of digits, only of
            // letters or only of symbols; for example "abc12345" passes while "12345678" and
            // "abcdefgh" fail.
            if (!URegexUtils.isMatch("^(?![0-9]+\$)(?![a-zA-Z]+\$)(?!([^(0-9a-zA-Z)]|[\\(\\)])+\$)([^(0-9a-zA-Z)]|[\\(\\)]|[a-zA-Z]|[0-9]){8,20}\$",viewModel.pwd1.value)){
                "密码8-20位，字母数字和符号3种组合".showToast(CustomToast.INFO)
                return@click
            }
            // The failure callback is empty, so on failure the form stays as it is.
            viewModel.retPasswordByUserName({
                linPassword.hide()
                tv_sure.hide()
                linSuccess.show()
            },{})
        }
        tvSuccess.click {
            finish()
        }
    }

    // Shared by both password fields, so editing either one re-evaluates the button from the
    // current text of both.
    private val customTextWatcher = object :CommonTextWatcher{
        override fun afterTextChanged(s: Editable?) {
            tv_sure.isEnabled=etNewPassword.takeTextWithOutSpace().isNotEmpty()&&etNewPasswordTwo.takeTextWithOutSpace().isNotEmpty()
        }

    }
}
