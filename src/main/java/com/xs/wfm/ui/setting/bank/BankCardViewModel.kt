/*
 * Holds the fields of a bank-card binding form as LiveData and fills them from calls made through
 * one repository. A card picture (bankCardRecognition) or a typed card number (getCardInfo) fills
 * in the bank, type and parent-bank fields. getBranchBank passes its result to the caller and does
 * not store it. bindBankCardInfo sends whatever the fields hold at that moment. The button state
 * changes only when btnEnableNotify is called after an edit.
 */
package com.xs.wfm.ui.setting.bank

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xs.template.ext.apiCall
import com.xs.template.ext.isNotBlanks
import com.xs.wfm.bean.BankCardListResponse
import com.xs.wfm.bean.BindBankCardRequest
import com.xs.wfm.bean.BranchBankRequest
import com.xs.wfm.bean.BranchBankResponse
import com.xs.wfm.bean.CardNoBean
import com.xs.wfm.bean.RecognizePicRequest
import com.xs.wfm.bean.RecognizePicResponse
import com.xs.wfm.net.XsApiRepository

class BankCardViewModel : ViewModel() {
    private val repository = XsApiRepository()
    val bankBranch = MutableLiveData<String>()
    val bankBranchName = MutableLiveData<String>()
    val bankName = MutableLiveData<String>()
    val bankNo = MutableLiveData<String>()
    val cardNo = MutableLiveData<String>()
    val reservedMobile = MutableLiveData<String>()
    val cardType = MutableLiveData<String>()
    val parentBankNo = MutableLiveData<String>()
    /**
     * Set to false in init and recomputed only by btnEnableNotify.
     */
    val btnEnable = MutableLiveData<Boolean>()

    init {
        btnEnable.value = false
    }

    fun btnEnableNotify() {
        // Only bank name, reserved mobile and branch are checked; card number and type do not
        // affect the button.
        btnEnable.value = isNotBlanks(bankName.value, reservedMobile.value, bankBranch.value)
    }

    /**
     * cardNo is left as it is, so clearing the form keeps the entered number.
     */
    fun clear() {
        parentBankNo.value = ""
        cardType.value = ""
        bankName.value = ""
        bankNo.value = ""
        bankBranch.value = ""
        bankBranchName.value = ""
        reservedMobile.value = ""
    }

    fun getBankCardList(onSuccess: (BankCardListResponse?) -> Unit) {
        // null means no card is bound (passed straight through, as a Kotlin lambda taking the
        // non-null type would throw on it); a failure is only toasted, never shown as "no card".
        apiCall(
            call = { repository.getBankCardList() },
            onSuccess = onSuccess)
    }

    fun bankCardRecognition(picRequest: RecognizePicRequest, onSuccess: (RecognizePicResponse?) -> Unit) {
        // A new recognition resets the branch fields, since an old branch may not match the new
        // card. On a null response, cardNo and parentBankNo become null, while the other fields
        // become empty strings.
        apiCall(
            call = { repository.bankCardRecognition(picRequest) },
            onSuccess = {
                cardNo.value = it?.cardNo
                parentBankNo.value = it?.parentBankNo
                cardType.value = it?.cardType ?: ""
                bankName.value = it?.bankName ?: ""
                bankNo.value = it?.bankNo ?: ""
                bankBranch.value = ""
                bankBranchName.value = ""
                onSuccess(it)
            })
    }

    fun getCardInfo() {
        // Reads cardNo at call time and leaves the branch and mobile fields unchanged.
        apiCall(call = { repository.getCardInfo(CardNoBean(cardNo.value)) }, onSuccess = {
            cardType.value = it?.cardType ?: ""
            parentBankNo.value = it?.parentBankNo ?: ""
            bankName.value = it?.bankName ?: ""
            bankNo.value = it?.bankNo ?: ""
        })
    }

    fun getBranchBank(body: BranchBankRequest, onError: () -> Unit, onSuccess: (BranchBankResponse?) -> Unit) {
        // A null response calls neither onSuccess nor onError.
        apiCall(call = { repository.queryBranchBank(body) }, onError = { onError() }, onSuccess = {
            it?.let { response ->
                onSuccess(response)
            }
        })
    }

    fun bindBankCardInfo(onSuccess: () -> Unit) {
        // The request is built inside the call lambda, so it takes the field values current when
        // the call runs.
        apiCall(call = {
            val reqData = BindBankCardRequest("", bankBranch.value, bankName.value, bankNo.value, cardNo.value, cardType.value, parentBankNo.value, reservedMobile.value)
            repository.bindBankCard(reqData)
        }, onSuccess = {
            onSuccess()
        })
    }
}
