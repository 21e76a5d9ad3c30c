/*
 * Runs the withdrawal requests through apiCall, each with a lambda that calls one XsApiRepository
 * method and a success callback that hands the result to the caller. preWithdraw differs from the
 * others only by passing true as the second flag. applyWithdraw and checkIsWithDrawPwd each keep a
 * volatile flag that drops new calls while an earlier request of theirs is still pending.
 */
package com.xs.wfm.ui.withdrawal

import com.xs.template.base.BaseViewModel
import com.xs.template.bean.ErrorMessage
import com.xs.template.ext.apiCall
import com.xs.wfm.bean.ApplyWithdrawRequest
import com.xs.wfm.bean.OrgAccountBalanceData
import com.xs.wfm.bean.PreWithdrawBean
import com.xs.wfm.bean.PreWithdrawRequest
import com.xs.wfm.net.XsApiRepository

class WithdrawalViewModel :BaseViewModel(){
    private val repoRepository = XsApiRepository()

    fun getOrgAccountBalance(onSuccess: (OrgAccountBalanceData)->Unit){
        apiCall(
            false,
            false,
            {repoRepository.getOrgAccountBalance()},
            onSuccess = { onSuccess(it)})
    }

    fun preWithdraw(data: PreWithdrawRequest,onSuccess: (PreWithdrawBean)->Unit){
        apiCall(
            false,
            true,
            {repoRepository.preWithdraw(data)},
            onSuccess = { onSuccess(it)})
    }
    @Volatile
    var isRepeatedClicks: Boolean = false
    fun applyWithdraw(data: ApplyWithdrawRequest,onSuccess: ()->Unit,onError: (ErrorMessage)->Unit) {
        if (isRepeatedClicks){
            return
        }
        // The flag is set before the request starts and is cleared only inside the fourth-argument
        // callback or onSuccess, so a repeat tap in between returns without doing anything.
        isRepeatedClicks = true
        apiCall(
            false,
            false,
            {repoRepository.applyWithdraw(data)},
            {onError(it)
                isRepeatedClicks =false},
            onSuccess = {
                onSuccess()
                isRepeatedClicks =false})
    }
    /**
     * 交易密码是否设置
     */
    @Volatile
    var isRepeatedPwdCheckClicks:Boolean= false
    fun checkIsWithDrawPwd(onSuccess: (Boolean) -> Unit) {
        if (isRepeatedPwdCheckClicks){
            return
        }
        isRepeatedPwdCheckClicks =true
        apiCall(
            false,
            false,
            { repoRepository.isWithDrawPwd() },
            { isRepeatedPwdCheckClicks = false },
            onSuccess = { data ->
                onSuccess(data == "Y")
                isRepeatedPwdCheckClicks = false
            }
        )
    }
}
