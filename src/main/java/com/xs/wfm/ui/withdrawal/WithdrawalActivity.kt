/*
 * Runs a withdrawal screen. On each resume it clears the amount field and fetches the available
 * balance and the bound bank card into fields, and the amount watcher reads those fields to enable
 * or disable the withdraw button. Pressing the button first checks for a withdrawal password. If
 * one exists, a pre-withdraw call fetches the fee and opens a password dialog; if not, the
 * password-setting screen opens. A six-character password submits the amount, fee and card id, and
 * error code "1035" opens a dialog offering a password reset or a retry.
 */
package com.xs.wfm.ui.withdrawal

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.lifecycle.ViewModelProvider

import com.xs.template.ext.click
import com.xs.template.ext.hide
import com.xs.template.ext.show
import com.xs.template.ext.showImage
import com.xs.template.ext.showToast
import com.xs.template.ext.takeColor
import com.xs.template.utils.AmountUtil
import com.xs.template.utils.LimitDigitsFilter
import com.xs.template.widget.CustomToast
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.bean.ApplyWithdrawRequest
import com.xs.wfm.bean.CommonTextWatcher
import com.xs.wfm.bean.PreWithdrawRequest
import com.xs.wfm.ui.setting.bank.BankCardViewModel
import com.xs.wfm.ui.setting.bank.BindBankCardActivity
import com.xs.wfm.ui.setting.password.SettingOrForgetPasswordActivity
import com.xs.wfm.widget.CommonDialog

import kotlinx.android.synthetic.main.activity_withdrawal.*
import kotlinx.android.synthetic.main.dialog_password_error.view.*
import kotlinx.android.synthetic.main.dialog_withdrawal_password.view.*

import org.jetbrains.anko.startActivity

class WithdrawalActivity : UenLoadingActivity() {
    /**
     * Captured when the withdraw button is pressed and reused by the dialog and the apply request,
     * so a retry from the error dialog resubmits the same amount and fee.
     */
    var withdrawalAmount: String? = null
    var fee: String? = null
    var cardId: String? = null
    /**
     * Null until the balance call returns, and the watcher keeps the button disabled while it is
     * null or blank; it may hold commas, which are stripped before any comparison.
     */
    private var availableBalance: String? = null

    private lateinit var withdrawalModel: WithdrawalViewModel
    private lateinit var cardModel: BankCardViewModel

    override fun bindLayout(): Int = R.layout.activity_withdrawal

    override fun onCreate(savedInstanceState: Bundle?) {
        // Marks the window secure so its content is kept out of screenshots and non-secure
        // displays.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        setTitleText("提现")
        withdrawalModel =
            ViewModelProvider.AndroidViewModelFactory(application).create(WithdrawalViewModel::class.java)
        cardModel = ViewModelProvider.AndroidViewModelFactory(application).create(BankCardViewModel::class.java)
        initLogic()
        initListener()
    }

    private fun initLogic() {
        // Besides the digit filter, input is capped at 9 characters in total, counting any decimal
        // point.
        et_withdrawal_amount.filters = arrayOf<InputFilter>(
            LimitDigitsFilter(),
            InputFilter.LengthFilter(9)
        )
        et_withdrawal_amount.addTextChangedListener(object : CommonTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The button stays disabled while the input is blank, the balance or card has not
                // loaded, or the amount parses to zero; for example "0.00" gives 0.0 and only
                // shows the balance.
                if (s.isNullOrBlank() || availableBalance.isNullOrBlank() || cardId.isNullOrBlank() || s.toString().toDouble() == 0.0) {
                    tv_withdrawal_balance.text = "可提现金额${AmountUtil.formatAmountWithComma(availableBalance?.replace(",", ""))}元"
                    tv_withdrawal_balance.setTextColor(takeColor(R.color.c999999))
                    btn_withdrawal.isEnabled = false
                    return
                }
                var enable: Boolean
                // Compares against the balance with commas removed: a balance of "1,200.50"
                // becomes 1200.5, so an input of 1300 shows the red over-limit message and
                // disables the button.
                if (s.toString().toDouble() > availableBalance?.replace(",", "")?.toDouble() ?: 0.0) {
                    tv_withdrawal_balance.text = "金额超出可提现金额"
                    tv_withdrawal_balance.setTextColor(takeColor(R.color.cFF3546))
                    enable = false
                } else {
                    // Stores the comma-free balance back, so a later tap on the all-amount view
                    // fills the field with plain digits.
                    availableBalance = availableBalance?.replace(",", "")
                    tv_withdrawal_balance.text =
                        "可提现金额${AmountUtil.formatAmountWithComma(availableBalance)}元"
                    tv_withdrawal_balance.setTextColor(takeColor(R.color.c999999))
                    enable = true
                }
                btn_withdrawal.isEnabled = enable
            }
        })
    }

    private fun initListener() {
        ll_card click {
            startActivity<BindBankCardActivity>()
        }
        tv_all_withdrawal click {
            if (availableBalance.isNullOrBlank()) return@click
            // setText fires the watcher, which validates the amount, and the cursor is then moved
            // to the end of the text.
            et_withdrawal_amount.setText(availableBalance)
            et_withdrawal_amount.setSelection(et_withdrawal_amount.length())
        }
        btn_withdrawal click {
            // Cleared before each attempt, so the dialog shows only the fee returned by this
            // attempt's pre-withdraw call.
            fee = null
            withdrawalAmount = et_withdrawal_amount.text.trim().toString()
            // Password check, then pre-withdraw, then the dialog; each step starts only from the
            // previous step's callback.
            withdrawalModel.checkIsWithDrawPwd { isWithDrawPwd ->
                if (isWithDrawPwd) {
                    withdrawalModel.preWithdraw(PreWithdrawRequest(withdrawalAmount, cardId)) {
                        fee = it?.fee
                        inputPasswordDialog()
                    }
                } else
                    startActivity<SettingOrForgetPasswordActivity>(SettingOrForgetPasswordActivity.KEY_SETTING_OR_FORGET_PASSWORD_TYPE to SettingOrForgetPasswordActivity.PASSWORD_TYPE_SETTING)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing the field runs the watcher and disables the button, so returning from the card
        // or password screen needs a fresh entry.
        et_withdrawal_amount.setText("")
        withdrawalModel.getOrgAccountBalance { amount ->
            availableBalance = amount?.availableBalance
            tv_withdrawal_balance.text = "可提现金额${AmountUtil.formatAmountWithComma(amount?.availableBalance?.replace(",", ""))}元"
        }
        cardModel.getBankCardList { response ->
            response?.run {
                // Once a card is returned, the card row is disabled so it no longer opens the
                // binding screen; for example a number ending in 5678 is shown as "（尾号5678）".
                ll_card.isEnabled = false
                iv_icon.showImage(savePath, R.drawable.bank_card_default_v2)
                iv_icon.show()
                iv_right.hide()
                tv_card_name.text = "$bankName（尾号${cardNo?.takeLast(4)}）"
                // Inside run, a bare cardId would name the response's property, so the qualifier
                // is needed to assign the activity's field.
                this@WithdrawalActivity.cardId = cardId
            }
        }
    }

   /**
    * Builds the password dialog full width with a transparent background, binds the secure
    * keyboard to the password field and shows the comma-formatted amount and fee.
    */
   fun inputPasswordDialog() {
        CommonDialog(this, R.style.UenCommonDialog, R.layout.dialog_withdrawal_password).handle { d, v ->
                val window: Window? = d.window
                val lp: WindowManager.LayoutParams? = window?.attributes
                lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                window?.setBackgroundDrawableResource(R.color.transparent)
                window?.attributes = lp
                v.wfm_safe_keyboard.bindEditText(v.et_pwd)
                v.tv_withdrawal_money.text = "¥${AmountUtil.formatAmountWithComma(withdrawalAmount?.replace(",", ""))}"
                v.tv_poundage.text = "¥${AmountUtil.formatAmountWithComma(fee?.replace(",", ""))}"
                v.iv_close click {
                    d.dismiss()
                }
                v.wfm_safe_keyboard.setOnCompleteListener(View.OnClickListener {
                    val pwd = v.et_pwd.text.trim().toString()
                    // Only warns when the password is short; submission happens in the automatic
                    // listener below.
                    if (pwd.length != 6) {
                        showToast("密码长度不足,请继续输入", CustomToast.INFO)
                    }
                })
                v.wfm_safe_keyboard.setOnAutomaticListener { pwd ->
                    pwd?.let {
                        // Exactly six characters dismiss the dialog before the request is sent, so
                        // a failure is reported by a toast or the error dialog rather than in this
                        // one.
                        if (it.length == 6) {
                            d.dismiss()
                            withdrawalModel.applyWithdraw(ApplyWithdrawRequest(withdrawalAmount, fee, cardId, it), {
                                startActivity<WithdrawalResultActivity>()
                            }, {message ->
                                if (message?.code == "1035") {
                                    passwordErrorDialog()
                                } else {
                                    showToast(message?.content, CustomToast.INFO)
                                }
                            })
                        }
                    }

                }
            }.show()
    }

    /**
     * Offers a password reset, which opens the password screen in forget mode, or a retry, which
     * reopens the input dialog with the stored amount and fee.
     */
    fun passwordErrorDialog() {
        CommonDialog(this, R.style.UenCommonDialog, R.layout.dialog_password_error).handle { d, v ->
            v.tv_forgot_password click {
                d.dismiss()
                startActivity<SettingOrForgetPasswordActivity>(SettingOrForgetPasswordActivity.KEY_SETTING_OR_FORGET_PASSWORD_TYPE to SettingOrForgetPasswordActivity.PASSWORD_TYPE_FORGET)
            }
            v.tv_retry click {
                d.dismiss()
                inputPasswordDialog()
            }
        }.show()
    }
}
