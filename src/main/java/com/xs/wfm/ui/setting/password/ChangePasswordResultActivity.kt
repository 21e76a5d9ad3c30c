/*
 * Shows the success screen after a withdrawal password is set, recovered or changed. The caller
 * passes one of the three type constants under the companion key. initView uses that type to
 * choose the title and result message. The screen's only button closes it.
 */
package com.xs.wfm.ui.setting.password

import com.xs.template.ext.click
import com.xs.template.utils.KLog
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import kotlinx.android.synthetic.main.activity_withdraw_password.*

/**
 * 描述：修改、设置、忘记提现密码成功页面
 */
class ChangePasswordResultActivity : UenLoadingActivity() {

    companion object {
        /**
         * Intent extra key, and callers put one of the PASSWORD_TYPE values under it.
         */
        const val KEY_SETTING_OR_FORGET_PASSWORD_TYPE = "KEY_SETTING_OR_FORGET_PASSWORD_TYPE"

        // 设置提现密码
        const val PASSWORD_TYPE_SETTING = 1

        // 忘记提现密码
        const val PASSWORD_TYPE_FORGET = 2

        // 修改提现密码
        const val PASSWORD_TYPE_CHANGE = 3
    }


    private var pwdType = PASSWORD_TYPE_SETTING

    override fun initView() {
        // A missing extra and a null intent both fall back to the setting type.
        pwdType = intent?.getIntExtra(KEY_SETTING_OR_FORGET_PASSWORD_TYPE, PASSWORD_TYPE_SETTING)
            ?: PASSWORD_TYPE_SETTING
        KLog.e("进入提现密码页面类型= $pwdType")
        // A value outside the three constants matches no branch, so no title or result text is set
        // here.
        when (pwdType) {
            PASSWORD_TYPE_SETTING -> {
                setTitleText("设置提现密码")
                tvSettingSuccessResult.text = "提现密码设置成功"
            }
            PASSWORD_TYPE_FORGET -> {
                setTitleText("忘记提现密码")
                // Recovery shows the same result message as setting, and only the title differs.
                tvSettingSuccessResult.text = "提现密码设置成功"
            }
            PASSWORD_TYPE_CHANGE -> {
                setTitleText("修改提现密码")

                tvSettingSuccessResult.text = "提现密码修改成功"
            }
        }
        tvSuccessResult.click {
            finish()
        }

    }


    override fun bindLayout(): Int {
        return R.layout.activity_withdraw_password
    }


}
