/*
 * Drives a screen that sets, resets or changes a six-digit withdrawal password. initView reads the
 * type from the intent and copies it into the view model. For the setting and forget types it
 * first shows a phone and SMS code panel. Once the code is verified, inputCodeState swaps that
 * panel for the secure keyboard. For the change type the keyboard shows straight away. Each
 * six-character entry goes to doChangePasswordLogic, which fills the view model's oldPassword,
 * pwd1 and pwd2 in order, compares the two new entries and submits them. On success it opens the
 * result screen and closes this one.
 */
package com.xs.wfm.ui.setting.password

import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText

import androidx.lifecycle.ViewModelProvider

import com.xs.template.base.UenBaseActivity
import com.xs.template.ext.checkPhone
import com.xs.template.ext.click
import com.xs.template.ext.hideKeyboard
import com.xs.template.ext.showToast
import com.xs.template.ext.takeTextWithOutSpace
import com.xs.template.utils.KLog
import com.xs.template.widget.CustomToast
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.base.XsConstant
import com.xs.wfm.bean.CommonTextWatcher

import kotlinx.android.synthetic.main.activity_setting_or_forget_password.*

import org.jetbrains.anko.startActivity

/**
 * The current stage is not stored in its own field: it is read from which of the view model's
 * oldPassword, pwd1 and pwd2 values are still null.
 */
class SettingOrForgetPasswordActivity : UenLoadingActivity() {
    /**
     * Built in initView by calling the factory's create directly, so it is a plain new instance
     * rather than one looked up from the activity's ViewModelStore.
     */
    private lateinit var viewModel: SettingOrForgetPasswordModel


    companion object {
        /**
         * The same key carries the type on to ChangePasswordResultActivity after a successful
         * submit.
         */
        const val KEY_SETTING_OR_FORGET_PASSWORD_TYPE: String = "KEY_SETTING_OR_FORGET_PASSWORD_TYPE"

        // 密码类型
        const val PASSWORD_TYPE_SETTING = 1
        /**
         * A type value outside these three matches no branch in the when blocks below, so no
         * title, panel or tip is set for it.
         */
        const val PASSWORD_TYPE_FORGET = 2
        const val PASSWORD_TYPE_CHANGE = 3

    }

    //记录当前类型，  默认1 为设置提现密码
    private var pwdType: Int = PASSWORD_TYPE_SETTING

    override fun bindLayout(): Int {
        return R.layout.activity_setting_or_forget_password
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // FLAG_SECURE stops screenshots and screen recording of this window while passwords are
        // typed.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        viewModel = ViewModelProvider.AndroidViewModelFactory(this.application)
            .create(SettingOrForgetPasswordModel::class.java)
        // With no intent or no extra, the screen falls back to the setting type.
        pwdType = intent?.getIntExtra(KEY_SETTING_OR_FORGET_PASSWORD_TYPE, PASSWORD_TYPE_SETTING)
            ?: PASSWORD_TYPE_SETTING
        viewModel.pwdType.value = pwdType
        viewModel.userName.value = XsConstant.AppConfig.getUserName()
        KLog.e("进入提现密码页面类型= $pwdType")
        //初始化设置
        initPasswordCodeInputState()
        //绑定输入验证码 键盘控制
        wfm_safe_keyboard.bindEditText(et_code)
        // The keyboard's complete button only submits an entry of exactly six characters. If both
        // pwd1 and pwd2 are set, clearing pwd2 makes the next full entry count as the confirmation
        // again.
        wfm_safe_keyboard.setOnCompleteListener(View.OnClickListener {
            if (et_code.text.toString().length == 6) {
                doChangePasswordLogic()
            } else {
                showToast("密码长度不足,请继续输入",CustomToast.INFO)
                if (viewModel.pwd1.value != null && viewModel.pwd2.value != null) {
                    viewModel.pwd2.value = null
                }
            }
        })

        // Fires as the keyboard fills the field, so the sixth digit submits without pressing
        // complete. A null text fails the length check and goes to the else branch.
        wfm_safe_keyboard.setOnAutomaticListener {
            if (it?.length == 6) {
                doChangePasswordLogic()
            } else {
                if (viewModel.pwd1.value != null && viewModel.pwd2.value != null) {
                    viewModel.pwd2.value = null
                }
            }
        }

        // The formatter is attached before setText, so the initial phone value is also spaced and
        // masked, for example 13812345678 is shown as 138 **** 5678.
        phoneNumAddSpaceWithStar(etPhone)
        etPhone.setText(viewModel.phone.value)

        // Both fields share one watcher, so tv_next is enabled only while each has non-space text.
        etPhone.addTextChangedListener(customTextWatcher)
        etScanCode.addTextChangedListener(customTextWatcher)
        // The business id depends on the type, and the change type sends an empty id. Both result
        // callbacks are empty, so any countdown display comes from the countDown observer.
        tvRecviedCode.click {
            //去获取验证码
            if (checkPhone(viewModel.phone.value)) {
                // 请求验证码短信
                val businessId: String = when (pwdType) {
                    PASSWORD_TYPE_SETTING -> "100012"
                    PASSWORD_TYPE_FORGET -> "100013"
                    else -> ""
                }
                viewModel.sendVerCodeWithType(
                    {
                    }, {
                    }, businessId
                )
            }
        }
        /**
         * 验证码倒计时
         */
        viewModel.countDown.observeForever {
            // Only values 1 to 59 count as running. For 45 the button is disabled and reads 45s.
            // Null, 0 and 60 or more re-enable it. The dark color is restored only when the phone
            // field has text.
            if (it != null && it > 0 && it < 60) {
                tvRecviedCode.isEnabled = false
                tvRecviedCode.text = it.toString() + "s"
                tvRecviedCode.setTextColor(resources.getColor(R.color.cB8B8B8))
            } else {
                tvRecviedCode.isEnabled = true
                tvRecviedCode.text = "获取验证码"
                if (etPhone.takeTextWithOutSpace().isNotEmpty())
                    tvRecviedCode.setTextColor(resources.getColor(R.color.c404040))
            }
        }
        // The phone check uses the view model's value, not etPhone, whose visible text can hold
        // the masked form. The code must be six characters once spaces are removed, and a verified
        // code moves to the keyboard through inputCodeState.
        tv_next.click {
            hideKeyboard(et_code)
            viewModel.code.value =etScanCode.takeTextWithOutSpace()
            var phone  =viewModel.phone.value
            if (checkPhone(phone)) {
                if (viewModel.code.value.toString().length != 6) {
                    showToast("验证码错误",CustomToast.INFO)
                    return@click
                }
                viewModel.checkVerifyCode(
                    {
                        // 代表可以进入下一步操作了
                        inputCodeState()
                    }, {


                    }
                )
            }
        }
    }

    /**
     * 密码输入完成后的处理
     */
    private fun doChangePasswordLogic() {
        //判断逻辑
        when (pwdType) {
            // The setting and forget types share one flow. If both pwd1 and pwd2 are already set,
            // for example while the submit request is pending, a new entry only re-shows the
            // keyboard.
            PASSWORD_TYPE_SETTING,  //设置提现密码逻辑
            PASSWORD_TYPE_FORGET -> {   //忘记提现密码逻辑
                // 第一次输完
                ll_pwd.visibility = View.GONE
                ll_keyboard.visibility = View.VISIBLE
                // The first complete entry, e.g. 123456, becomes pwd1 and the field is cleared for
                // the confirmation.
                if (viewModel.pwd1.value == null) {
                    viewModel.pwd1.value = et_code.text.toString()
                    tv_pwd_tips.text = "请再次输入提现密码"
                    et_code.text = null

                    KLog.e(UenBaseActivity.TAG, "第一次输入的密码已记录")
                    return
                }
                // 第二次输完
                if (viewModel.pwd2.value == null) {
                    viewModel.pwd2.value = et_code.text.toString()
                    KLog.e(UenBaseActivity.TAG, "第二次输入的密码已记录")
                    // On a mismatch only pwd2 is cleared, so pwd1 is kept and the user retypes
                    // just the confirmation.
                    if (viewModel.pwd1.value != viewModel.pwd2.value) {
                        showToast("两次输入密码不一致",CustomToast.INFO)
                        viewModel.pwd2.value = null
                        return
                    }
                    //判断是否通过 接口请求
                    viewModel.retWithDrawPwdByUserName(
                        {
                            // 成功  第二次输完,请求接口成功
                            startActivity<ChangePasswordResultActivity>(KEY_SETTING_OR_FORGET_PASSWORD_TYPE to pwdType)
                            // Finishing removes this screen, so going back from the result screen
                            // does not return here.
                            finish()
                        }, {
                            // 失败  第二次输完,请求接口失败
                            viewModel.pwd1.value = null
                            viewModel.pwd2.value = null
                            et_code.text = null
                            inputCodeState()
                        }
                    )
                    return
                }
            }
            // For the change type the first entry is the old password, checked by the server
            // before any new password is taken.
            PASSWORD_TYPE_CHANGE -> {   //修改提现密码逻辑
                ll_pwd.visibility = View.GONE
                ll_keyboard.visibility = View.VISIBLE
                // 原密码
                if (viewModel.oldPassword.value == null) {
                    // oldPassword is set before the check returns, so it holds the entry while the
                    // request runs. A failed check clears it again.
                    viewModel.oldPassword.value = et_code.text.toString()
                    //判断是否通过 接口请求
                    viewModel.checkOldPassword(
                        {
                            // Once the check succeeds, oldPassword stays set, so the following
                            // entries fall to the new-password branch below.
                            tv_pwd_tips.text = "设置提现新密码"
                            // 成功  原密码，请求接口成功
                            et_code.text = null

                        }, {
                            // 失败  原密码，请求接口失败
                            et_code.text = null
                            // Resetting it makes the next full entry count as the old password
                            // again.
                            viewModel.oldPassword.value = null
                        }
                    )
                } else {
                    // 第一次输完  新密码-1
                    if (viewModel.pwd1.value == null) {
                        // With oldPassword known, the first new entry becomes pwd1 and the tip
                        // asks for the confirmation.
                        viewModel.pwd1.value = et_code.text.toString()
                        tv_pwd_tips.text = "请再次输入提现密码"
                        et_code.text = null
                        KLog.e(UenBaseActivity.TAG, "第一次输入的密码已记录")
                    } else {
                        // 第二次输完    新密码-2
                        if (viewModel.pwd2.value == null) {
                            viewModel.pwd2.value = et_code.text.toString()
                            KLog.e(UenBaseActivity.TAG, "第二次输入的密码已记录")
                            // As in the other flow, a mismatch drops only the confirmation entry.
                            if (viewModel.pwd1.value != viewModel.pwd2.value) {
                                showToast("两次输入密码不一致",CustomToast.INFO)
                                viewModel.pwd2.value = null
                                return
                            }
                            //判断是否通过 接口请求
                            viewModel.updateWithPwdByUserName(
                                {
                                    // 成功  第二次输完,请求接口成功
                                    startActivity<ChangePasswordResultActivity>(KEY_SETTING_OR_FORGET_PASSWORD_TYPE to pwdType)
                                    finish()
                                }, {
                                    // 失败  第二次输完,请求接口失败
                                    viewModel.pwd1.value = null
                                    viewModel.pwd2.value = null
                                    et_code.text = null
                                    inputCodeState()
                                }
                            )
                            return
                        }
                    }

                }
            }
        }
    }


    /**
     * Called after the SMS code is verified and after a failed submit. For the change type it only
     * resets the tip, because the keyboard is already visible.
     */
    fun inputCodeState() {
        when (pwdType) {
            PASSWORD_TYPE_SETTING,  //设置提现密码逻辑
            PASSWORD_TYPE_FORGET -> {
                //忘记提现密码逻辑
                tv_pwd_tips.text = "设置6位数字提现密码"
                ll_pwd.visibility = View.GONE
                ll_keyboard.visibility = View.VISIBLE
            }
            PASSWORD_TYPE_CHANGE -> tv_pwd_tips.text = "设置提现新密码"
        }
    }

    /**
     * Sets the first state: the phone and code panel for setting and forget, the keyboard with an
     * old-password prompt for change.
     */
    private fun initPasswordCodeInputState() {
        when (pwdType) {
            PASSWORD_TYPE_SETTING,  //设置提现密码逻辑
            PASSWORD_TYPE_FORGET -> {
                //忘记提现密码逻辑
                when (pwdType) {
                    PASSWORD_TYPE_SETTING ->     //设置提现密码逻辑
                        setTitleText("设置提现密码")
                    PASSWORD_TYPE_FORGET ->   //忘记提现密码逻辑
                        setTitleText("忘记提现密码")
                }
                ll_pwd.visibility = View.VISIBLE
                ll_keyboard.visibility = View.GONE
                tv_pwd_tips.text = "设置6位数字提现密码"
            }
            PASSWORD_TYPE_CHANGE -> {   //修改提现密码
                ll_pwd.visibility = View.GONE
                ll_keyboard.visibility = View.VISIBLE
                setTitleText("修改提现密码")
                tv_pwd_tips.text = "请输入原密码"
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the SMS countdown kept in the view model when the screen is destroyed.
        viewModel.stopSignInCountdown()
    }

    /**
     * This is a property initialized when the activity is constructed, so it already exists when
     * initView attaches it even though it is declared later.
     */
    private val customTextWatcher = object : CommonTextWatcher {
        override fun afterTextChanged(s: Editable?) {
            tv_next.setEnabled(etPhone.takeTextWithOutSpace().isNotEmpty() && etScanCode.takeTextWithOutSpace().isNotEmpty())
        }
    }


    /**
     * 为edittext添加文本监听。在第4位、第9位插入空格；length=13时，中间四位用*代替。
     * @param mEditText 编辑框
     */
    private fun phoneNumAddSpaceWithStar(mEditText: EditText) {

        // The watcher rebuilds the whole text on each real edit and then calls setText. isChanged
        // tells a user edit apart from the nested callbacks that its own setText triggers.
        mEditText.addTextChangedListener(object : TextWatcher {
            internal var beforeTextLength = 0
            internal var onTextLength = 0
            internal var isChanged = false

            internal var location = 0// 记录光标的位置

            internal var spacesBefore: Int = 0
            private var tempChar: CharArray? = null
            // Holds the new text captured in onTextChanged, and the formatted result is built in
            // place.
            private val buffer = StringBuffer()
            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int,
                after: Int
            ) {
                // Records the length and space count before the edit, so the cursor can be moved
                // by the number of spaces added.
                beforeTextLength = s.length
                if (buffer.isNotEmpty()) {
                    //不为空
                    buffer.delete(0, buffer.length)
                }
                spacesBefore = 0
                for (i in s.indices) {
                    if (s[i] == ' ') {
                        spacesBefore++
                    }
                }
            }

            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int,
                count: Int
            ) {
                onTextLength = s.length
                buffer.append(s.toString())
                // Reformatting is skipped when the length did not change, when the text has three
                // or fewer characters, or when the call comes from this watcher's own setText,
                // which finds isChanged still true.
                if (onTextLength == beforeTextLength || onTextLength <= 3
                    || isChanged
                ) {
                    isChanged = false
                    return
                }
                isChanged = true
            }

            override fun afterTextChanged(s: Editable) {
                if (isChanged) {
                    location = mEditText.selectionEnd    //获取当前光标位置
                    var index = 0
                    // Strips every space first, so formatting always starts from the bare
                    // characters.
                    while (index < buffer.length) {
                        if (buffer[index] == ' ') {
                            buffer.deleteCharAt(index)
                        } else {
                            index++
                        }
                    }

                    index = 0
                    var spacesAfter = 0
                    while (index < buffer.length) {
                        // A space goes in before the 4th and 8th characters: 13812345678 becomes
                        // 138 1234 5678, 13 characters.
                        if (index == 3 || index == 8) {
                            buffer.insert(index, ' ')
                            spacesAfter++
                        }
                        index++
                    }

                    // Typing the 4th digit of 1381 adds one space, so the cursor moves one place
                    // right to stay after that digit.
                    if (spacesAfter > spacesBefore) {
                        location += spacesAfter - spacesBefore
                    }

                    tempChar = CharArray(buffer.length)
                    buffer.getChars(0, buffer.length, tempChar, 0)
                    // Only the 13-character form is masked, so 138 1234 5678 is shown as 138 ****
                    // 5678.
                    if (buffer.length == 13) {
                        buffer.replace(4, 8, "****")
                    }
                    val str = buffer.toString()
                    mEditText.setText(str)
                    val etext = mEditText.text
                    // Keeps the cursor position within the new text before it is applied.
                    if (location > etext.length) {
                        location = etext.length
                    } else if (location < 0) {
                        location = 0
                    }
                    Selection.setSelection(etext, location)
                    isChanged = false
                }
            }
        }

        )

    }

}
