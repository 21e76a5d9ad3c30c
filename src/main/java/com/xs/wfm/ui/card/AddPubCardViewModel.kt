/*
 * Keeps the fields of a bank account form as LiveData and sends each request to an XsApiRepository
 * through apiCall, handing the response to a callback from the caller. None of the methods reads
 * or writes these fields, so callers build every request body themselves. The three lookup methods
 * drop a null response, so their callback runs only with a value. Only commonCardCheck passes
 * failures back to the caller.
 */
package com.xs.wfm.ui.card

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xs.template.bean.ErrorMessage
import com.xs.template.ext.apiCall
import com.xs.wfm.bean.BankPubCardInfoBean
import com.xs.wfm.bean.BankPubCardInfoRequest
import com.xs.wfm.bean.BankPubCheckBean
import com.xs.wfm.bean.BankPubCheckRequest
import com.xs.wfm.bean.BranchBankRequest
import com.xs.wfm.bean.BranchBankResponse
import com.xs.wfm.bean.RecognizePicRequest
import com.xs.wfm.bean.RecognizePicResponse
import com.xs.wfm.net.XsApiRepository

class AddPubCardViewModel : ViewModel() {
    /**
     * One repository instance per view model, shared by every call below.
     */
    private val repoRepository = XsApiRepository()
   /**
    * Fields declared with var can have their MutableLiveData replaced, and observers of the old
    * object would then miss later values. Fields declared with val, such as accountName, cardNo
    * and parentBankNo, cannot be replaced.
    */
   var cardId = MutableLiveData<String>() //证件ID
    var bankAccountType = MutableLiveData<String>() //账户类型
    val accountName = MutableLiveData<String>() //开户人

    var bankAccountCompany = MutableLiveData<String>() //开户经营主体
    var bankAccount = MutableLiveData<String>() //开户经营主体银行账号
    var bankName = MutableLiveData<String>() //开户经营主体开户行
    var bankCode = MutableLiveData<String>() //开户经营主体人行联行号

    var bankNo = MutableLiveData<String>() // 总行行号
    val cardNo = MutableLiveData<String>() //银行卡号
    var bankBranchNo = MutableLiveData<String>() //支行行号
    var bankBranchName = MutableLiveData<String>() //支行名称
    val parentBankNo = MutableLiveData<String>()

    //查询银行账户分支机构信息
    fun getBranchBank(body: BranchBankRequest, onSuccess: (BranchBankResponse) -> Unit) {
        // No loading argument is given here, so apiCall's default for it applies.
        apiCall(
            call = {
                repoRepository.queryBranchBank(body)
            },
            onSuccess = {
                it?.let {
                    // A null response skips the callback, so the caller gets no signal at all.
                    onSuccess(it)
                }
            },
        )
    }

    //全部查询银行分支机构信息
    fun queryBankInfoTmpAll(
        loading: Boolean,
        body: BranchBankRequest,
        onSuccess: (BranchBankResponse) -> Unit
    ) {
        // The loading flag is passed on, so the caller chooses it for each query.
        apiCall(
            call = {
                repoRepository.queryBankInfoTmpAll(body)
            },
            loading = loading,
            onSuccess = {
                it?.let {
                    onSuccess(it)
                }
            },
        )
    }

    //全部查询银行支行信息
    fun queryBranchBankInfoAll(
        loading: Boolean,
        body: BranchBankRequest,
        onSuccess: (BranchBankResponse) -> Unit
    ) {
        apiCall(
            call = {
                repoRepository.queryBranchBankInfoAll(body)
            },
            loading = loading,
            onSuccess = {
                it?.let {
                    onSuccess(it)
                }
            },
        )
    }

    //添加对公卡
    fun addBankPubCard(
        body: BankPubCardInfoRequest,
        onSuccess: (BankPubCardInfoBean) -> Unit,
    ) {
        // The result goes to the callback without a null check, unlike the lookups above, and any
        // failure is left to apiCall's default handling.
        apiCall(
            call = {
                repoRepository.addBankPubCard(body)
            },
            onSuccess = {
                onSuccess(it)
            },
        )
    }


    //对公卡校验
    fun commonCardCheck(
        body: BankPubCheckRequest,
        onSuccess: (BankPubCheckBean) -> Unit,
        onError: (ErrorMessage) -> Unit,
    ) {
        // The only method that forwards failures, so a caller can react when the card check is
        // rejected.
        apiCall(
            call = {
                repoRepository.commonCardCheck(body)
            },
            onError = {
                onError(it)
            },
            onSuccess = {
                onSuccess(it)
            },
        )
    }


    /**
     * 银行卡识别
     */
    fun bankCardRecognition(
        data: RecognizePicRequest,
        onSuccess: (RecognizePicResponse) -> Unit,
    ) {
        // Same shape as addBankPubCard: the default loading is used and failures are not
        // forwarded.
        apiCall(
            call = {
                repoRepository.bankCardRecognition(data)
            },
            onSuccess = {
                onSuccess(it)
            },
        )
    }
}
