/*
 * Shows and edits the settlement account of one shop, in a private form (types "1" and "2") or a
 * corporate form (type "3"), picked by the intent's settleAccountType. initView must run first: it
 * builds both view models, sets the form by type, then wires listeners and loads the saved
 * account. In the corporate form, field edits, bank pickers and card photo recognition all write
 * into cardModel's values, and refreshBtn re-derives the button state from them. The button either
 * moves on to AgentCompanyRateAuthActivity or submits the card and then requests its check.
 */
package com.xs.wfm.ui.agent.company

import android.app.Activity
import android.content.Intent
import android.text.Editable

import androidx.lifecycle.ViewModelProvider

import com.talnevel.camera.AuthCameraActivity
import com.talnevel.camera.CameraResult
import com.xs.template.ext.drawable
import com.xs.template.ext.hideKeyboard
import com.xs.template.ext.isBlank
import com.xs.template.ext.setDrawableTop
import com.xs.template.ext.takeColor
import com.xs.template.ext.click
import com.xs.template.ext.hide
import com.xs.template.ext.showToast
import com.xs.template.ext.takeTextWithOutSpace
import com.xs.template.utils.EditFormatUtil
import com.xs.template.widget.CustomToast
import com.xs.wfm.R
import com.xs.wfm.base.UenLoadingActivity
import com.xs.wfm.bean.BankPubCardInfoRequest
import com.xs.wfm.bean.BankPubCheckRequest
import com.xs.wfm.bean.CommonTextWatcher
import com.xs.wfm.bean.RecognizePicRequest
import com.xs.wfm.ui.card.AddPubCardViewModel
import com.xs.wfm.ui.card.SelfSelectCityActivity
import com.xs.widget.model.DataModel

import kotlinx.android.synthetic.main.activity_agent_company_settle.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class AgentCompanyAuthSettlementActivity : UenLoadingActivity() {
    /**
     * Request codes that onActivityResult uses to tell which screen returned a result.
     */
    companion object {
        const val RC_BANK = 256 //开户银行
        const val RC_BRANCH_BANK = 257 //开户行
        const val RC_CARD_PHOTOGRAPH = 310
    }

    private lateinit var viewModel: AgentRateViewModel
    /**
     * Holds the corporate card fields. It is the single source for refreshBtn and for both submit
     * requests, so every input path writes here as well as to the views.
     */
    private lateinit var cardModel: AddPubCardViewModel
    /**
     * Set once in initView and defaulted to "1". Any value other than "1", "2" or "3" gets no form
     * setup and makes the button do nothing.
     */
    private var settleAccountType: String? = null
    /**
     * When blank, the title_settle_agent view is hidden and no step goes on to
     * AgentCompanyRateAuthActivity.
     */
    var property: String? = null
    var shopId: String? = null
    var shopName: String? = null
    override fun initView() {
        setTitleText("结算账户信息")
        // The view models are created here, before initListener and request, because both of those
        // touch cardModel and viewModel at once.
        viewModel = ViewModelProvider.AndroidViewModelFactory(application).create(AgentRateViewModel::class.java)
        cardModel = ViewModelProvider.AndroidViewModelFactory(application).create(AddPubCardViewModel::class.java)
        EditFormatUtil.bankCardNumAddSpace(et_bank_no)
        shopId = intent?.getStringExtra("shopId")
        shopName = intent?.getStringExtra("shopName")
        settleAccountType = intent?.getStringExtra("settleAccountType") ?: "1"
        property = intent?.getStringExtra("shopProperty")
        tv_settlement_account.setDrawableTop(drawable(R.drawable.company_2_bright))
        tv_settlement_account.setTextColor(takeColor(R.color.c404040))
        iv_right_2.setImageResource(R.drawable.company_right_bright)
        when (settleAccountType) {
            "1" -> {
                tv_settlement_name.text = "对私法人"
                showPrivateAccount()

            }
            "2" -> {
                tv_settlement_name.text = "对私非法人"
                showPrivateAccount()
            }
            "3" -> {
                tv_settlement_name.text = "对公账户"
                cb_gong.isChecked = true
                btn_next_settle.text = "申请对公校验"
                // A corporate form without property starts with its button disabled and the agent
                // title hidden.
                if (property.isNullOrBlank()) {
                    title_settle_agent.hide()
                    btn_next_settle.isEnabled = false
                }
            }
        }
        initListener()
        request()
    }

    /**
     * Fills the views from the saved account. setText on the two edit fields also fires their
     * watchers, so cardModel.accountName and cardNo are set and refreshBtn runs even for private
     * types.
     */
    private fun request() {
        viewModel.getAccountInfo(shopId ?: "", settleAccountType ?: "") {
            et_account_name.setText(it.accountName)
            et_bank_no.setText(it.cardNo)
            tv_bank_name.text = it.bankName
            tv_bank_name_branch.text = it.bankBranchName
            // Only the corporate form copies the saved bank codes into cardModel, because only it
            // submits them later.
            if (settleAccountType == "3") {
                cardModel.accountName.value = it.accountName
                cardModel.cardNo.value = it.cardNo
                cardModel.bankName.value = it.bankName
                cardModel.parentBankNo.value = it.parentBankNo
                cardModel.bankBranchName.value = it.bankBranchName
                cardModel.bankBranchNo.value = it.bankBranchNo
                cardModel.bankNo.value = it.bankNo
                // Status "0" or "3" leaves the fields editable and recomputes the button. Status
                // "1" locks every input but keeps the button. Status "2" locks them and hides the
                // button.
                when (it.cardCheckStatus) {
                    "0" -> {
                        btn_next_settle.text = "申请对公校验"
                        refreshBtn()
                    }
                    "1" -> {
                        iv_right_camera.hide()
                        iv_right_arrow_1.hide()
                        iv_right_arrow_2.hide()
                        et_account_name.isEnabled = false
                        et_bank_no.isEnabled = false
                        rl_bank_name.isEnabled = false
                        rl_bank_name_branch.isEnabled = false
                        btn_next_settle.text = "卡校验中"
                    }
                    "2" -> {
                        iv_right_camera.hide()
                        iv_right_arrow_1.hide()
                        iv_right_arrow_2.hide()
                        et_account_name.isEnabled = false
                        et_bank_no.isEnabled = false
                        rl_bank_name.isEnabled = false
                        rl_bank_name_branch.isEnabled = false
                        btn_next_settle.hide()
                    }
                    "3" -> {
                        btn_next_settle.text = "卡校验失败"
                        refreshBtn()
                    }
                    else -> btn_next_settle.text = "申请对公校验"
                }
            }
        }
    }

    private fun initListener() {
        et_account_name.addTextChangedListener(object : CommonTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                cardModel.accountName.value = s.toString()
                refreshBtn()
            }
        })
        et_bank_no.addTextChangedListener(object : CommonTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Reads the field through takeTextWithOutSpace rather than s, because the field
                // was set up by EditFormatUtil.bankCardNumAddSpace in initView.
                cardModel.cardNo.value = et_bank_no.takeTextWithOutSpace()
                refreshBtn()
            }
        })
        iv_right_camera.click {
            it.hideKeyboard()
            startActivityForResult<AuthCameraActivity>(RC_CARD_PHOTOGRAPH, "left_msg" to "为提高识别率，仅支持横屏拍照", "right_msg" to "拍摄银行卡照片，尝试对齐边缘")
        }
        rl_bank_name.click {
            it.hideKeyboard()
            startActivityForResult<SelfSelectCityActivity>(RC_BANK, SelfSelectCityActivity.BANK_TYPE to SelfSelectCityActivity.BANK_TYPE_HEAD)
        }
        rl_bank_name_branch.click {
            it.hideKeyboard()
            // A branch list needs its head bank, so it is opened only after a bank is chosen. The
            // bank's bankNo is passed on as the filter.
            if (cardModel.bankName.value.isBlank()) {
                showToast("请先选择开户银行")
            } else {
                startActivityForResult<SelfSelectCityActivity>(RC_BRANCH_BANK, SelfSelectCityActivity.BANK_TYPE to SelfSelectCityActivity.BANK_TYPE_BRANCH, SelfSelectCityActivity.BANK_NO to cardModel.bankNo.value.toString())
            }
        }
        // Private types only move on to the rate screen and close this one. The corporate type
        // submits the card first.
        btn_next_settle.click {
            when (settleAccountType) {
                "1", "2" -> {
                    startActivity<AgentCompanyRateAuthActivity>("shopId" to shopId, "shopName" to shopName, "from" to "company_all")
                    finish()
                }
                "3" -> {
                    addBankPubCard()
                }
            }
        }
    }


    /**
     * Runs two requests in sequence: commonCardCheck starts only in addBankPubCard's callback.
     * Both requests are built from cardModel's values at the time of each call.
     */
    private fun addBankPubCard() {
        cardModel.addBankPubCard(
            BankPubCardInfoRequest(
                shopId,
                cardModel.accountName.value,
                "BC",
                cardModel.bankBranchName.value,
                cardModel.bankBranchNo.value,
                cardModel.bankName.value,
                cardModel.bankNo.value,
                cardModel.cardNo.value,
                cardModel.parentBankNo.value
            )
        ) {
            cardModel.commonCardCheck(
                BankPubCheckRequest(
                    shopId,
                    cardModel.accountName.value,
                    "BC",
                    cardModel.bankBranchName.value,
                    cardModel.bankBranchNo.value,
                    cardModel.bankName.value,
                    cardModel.bankNo.value,
                    cardModel.cardNo.value,
                    cardModel.parentBankNo.value,
                    "0.01"
                ), {
                    // On a successful check, a toast is shown and this screen always closes. It
                    // moves on to the rate screen only when property is set.
                    showToast("操作成功", CustomToast.SUCCESS)
                    if (!property.isNullOrBlank()) {
                        startActivity<AgentCompanyRateAuthActivity>("shopId" to shopId, "shopName" to shopName, "from" to "company_all")
                    }
                    finish()
                }, {
                    if (!property.isNullOrBlank()) {
                        startActivity<AgentCompanyRateAuthActivity>("shopId" to shopId, "shopName" to shopName, "from" to "company_all")
                        finish()
                    }
                }
            )
        }
    }

    /**
     * Private accounts are read-only here. The branch row is hidden, and without property the
     * button is hidden too, so the screen only displays data.
     */
    private fun showPrivateAccount() {
        cb_si.isChecked = true
        iv_right_camera.hide()
        iv_right_arrow_1.hide()
        iv_right_arrow_2.hide()
        et_account_name.isEnabled = false
        et_bank_no.isEnabled = false
        rl_bank_name.isEnabled = false
        rl_bank_name_branch.hide()
        if(property.isNullOrBlank()){
            title_settle_agent.hide()
            btn_next_settle.hide()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed pickers and camera runs change nothing.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            RC_BRANCH_BANK -> {
                // If the extra is absent, the cast yields null and run is skipped, so the model is
                // left as it was.
                val model = data?.getSerializableExtra("model") as DataModel?
                model?.run {
                    cardModel.parentBankNo.value = parentBankNo
                    // On this screen, the picked DataModel's bankName and bankNo are the branch's,
                    // so they go into the branch fields, not the head bank fields.
                    cardModel.bankBranchName.value = bankName
                    cardModel.bankBranchNo.value = bankNo
                    tv_bank_name_branch.text = bankName
                    refreshBtn()
                }
            }
            RC_BANK -> {
                val model = data?.getSerializableExtra("model") as DataModel?
                model?.run {
                    // A branch belongs to its head bank, so choosing a different bank clears the
                    // branch. For example, if the bank changes while a branch is set,
                    // bankBranchName becomes "" and refreshBtn disables the button until a new
                    // branch is picked. Picking the same bank keeps the branch.
                    if (cardModel.bankName.value != bankName) {
                        cardModel.bankBranchName.value = ""
                        cardModel.bankBranchNo.value = ""
                        tv_bank_name_branch.text = ""
                    }
                    cardModel.parentBankNo.value = parentBankNo
                    cardModel.bankName.value = bankName
                    cardModel.bankNo.value = bankNo
                    cardModel.bankCode.value = bankCode
                    tv_bank_name.text = bankName
                    refreshBtn()
                }
            }
            RC_CARD_PHOTOGRAPH -> {
                // The photo is read from CameraResult.base64, not from the returned intent.
                val base64 = CameraResult.base64
                cardModel.bankCardRecognition(RecognizePicRequest("1", base64, shopId)) { it ->
                    // As with a bank picked by hand, a card of another bank clears the branch.
                    if (cardModel.bankName.value != it?.bankName) {
                        cardModel.bankBranchName.value = ""
                        cardModel.bankBranchNo.value = ""
                        tv_bank_name_branch.text = ""
                    }
                    cardModel.cardNo.value = it?.cardNo
                    cardModel.bankName.value = it?.bankName
                    cardModel.parentBankNo.value = it?.parentBankNo
                    cardModel.bankNo.value = it?.bankNo
                    // setText fires the card number watcher, which rewrites cardModel.cardNo from
                    // the field and calls refreshBtn, so this path needs no explicit refresh.
                    et_bank_no.setText(it?.cardNo)
                    tv_bank_name.text = it?.bankName
                }
            }
        }
    }

    override fun bindLayout(): Int = R.layout.activity_agent_company_settle

    /**
     * Only the corporate form is gated. The button is enabled only when accountName, cardNo,
     * bankName and bankBranchName are all non-blank. For example, a saved account with an empty
     * branch name keeps the button disabled.
     */
    private fun refreshBtn() {
        if (settleAccountType == "3")
            btn_next_settle.isEnabled =
                !(cardModel.accountName.value.isNullOrBlank() || cardModel.cardNo.value.isNullOrBlank() || cardModel.bankName.value.isNullOrBlank() || cardModel.bankBranchName.value.isNullOrBlank())

    }
}
