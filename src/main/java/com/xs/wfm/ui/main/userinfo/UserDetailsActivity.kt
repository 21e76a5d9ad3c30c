/*
 * Lets the user edit one business field (contact name, contact phone or email), chosen by the
 * JUMP_TYPE extra in the launching intent. initView reads that extra into type, then sets the
 * title, hint, input rules and starting text of the single text field from XsConstant.AppConfig.
 * It calls initListener last, because the right-button handler branches on type. On tap, the
 * trimmed text is stored in the matching UserInfoModel property, validated and sent through
 * updateAgentBasicInfo. The AppConfig copy is replaced, and the screen finished, only in that
 * call's success callback.
 */
package com.xs.wfm.ui.main.userinfo

import android.text.InputFilter
import android.text.InputType
import androidx.lifecycle.ViewModelProvider
import com.xs.template.ext.checkPhone
import com.xs.template.ext.showToast
import com.xs.template.ext.takeColor
import com.xs.template.utils.VerifyUtils
import com.xs.template.widget.CustomToast
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.base.XsConstant
import kotlinx.android.synthetic.main.activity_user_details.*

class UserDetailsActivity : UenLoadingActivity() {

    // Holds one of the JUMP_ constants. A value outside them matches no branch, so the field stays
    // unconfigured and the button does nothing.
    private var type = 0

    companion object {
        const val JUMP_TYPE = "jumpType"
        const val JUMP_CONTACT = 0
        const val JUMP_PHONE = 1
        const val JUMP_EMAIL = 2
    }

    private lateinit var viewModel: UserInfoModel

    override fun bindLayout(): Int = R.layout.activity_user_details

    override fun initView() {
        // create() builds a fresh instance instead of one kept in this activity's ViewModelStore.
        viewModel = ViewModelProvider.AndroidViewModelFactory(application).create(UserInfoModel::class.java)
        setRightTitleText("完成")
        setRightTitleColor(takeColor(this, R.color.c404040))
        // A missing extra or null intent falls back to JUMP_CONTACT.
        type = intent?.getIntExtra(JUMP_TYPE, JUMP_CONTACT) ?: JUMP_CONTACT
        when (type) {
            JUMP_CONTACT -> {
                setTitleText("设置业务联系人")
                etContent.hint = "请输入业务联系人"
                etContent.setText(XsConstant.AppConfig.busContact)
            }

            JUMP_PHONE -> {
                setTitleText("联系人手机号")
                etContent.hint = "请输入联系人手机号"
                etContent.inputType = InputType.TYPE_CLASS_PHONE
                // Caps the phone entry at 11 characters; assigning the array replaces any filters
                // already on the field.
                etContent.filters = arrayOf(InputFilter.LengthFilter(11))
                etContent.setText(XsConstant.AppConfig.busPhone)
            }

            JUMP_EMAIL -> {
                setTitleText("联系邮箱")
                etContent.hint = "请输入联系邮箱"
                etContent.setText(XsConstant.AppConfig.email)
            }
        }
        initListener()
    }

    private fun initListener() {
        setRightClick {
            when (type) {

                JUMP_CONTACT -> {
                    val contact = etContent.text.trim().toString()
                    // Set before the empty check, so the model keeps the trimmed text even when
                    // validation stops the save.
                    viewModel.busContact.value = contact
                    if (contact.isEmpty()) {
                        showToast("请先填写业务联系人", CustomToast.INFO)
                        return@setRightClick
                    }
                    // The first lambda gets the message shown as a success toast. The second is
                    // empty, so on failure the screen stays open and AppConfig keeps its old
                    // value.
                    viewModel.updateAgentBasicInfo({
                        showToast(it, CustomToast.SUCCESS)
                        XsConstant.AppConfig.busContact = contact
                        finish()
                    }, {})
                }

                JUMP_PHONE -> {
                    val phone = etContent.text.trim().toString()
                    viewModel.busPhone.value = phone
                    if (phone.isEmpty()) {
                        showToast("请先填写联系人手机号", CustomToast.INFO)
                        return@setRightClick
                    }
                    // Format is checked only after the non-empty check passes, so blank input gets
                    // the more specific prompt.
                    if (!phone.checkPhone()) {
                        showToast("手机号输入有误", CustomToast.INFO)
                        return@setRightClick
                    }
                    viewModel.updateAgentBasicInfo({
                        showToast(it, CustomToast.SUCCESS)
                        XsConstant.AppConfig.busPhone = phone
                        finish()
                    }, {})
                }

                JUMP_EMAIL -> {
                    val email = etContent.text.trim().toString()
                    viewModel.email.value = email
                    if (email.isEmpty()) {
                        showToast("请先填写邮箱", CustomToast.INFO)
                        return@setRightClick
                    }
                    if (!VerifyUtils.checkEmail(email)) {
                        showToast("邮箱输入有误", CustomToast.INFO)
                        return@setRightClick
                    }
                    viewModel.updateAgentBasicInfo({
                        showToast(it, CustomToast.SUCCESS)
                        XsConstant.AppConfig.email = email
                        finish()
                    }, {})
                }
            }
        }

    }
}
