/*
 * Wraps two XsApiRepository requests for the verification screens: loading a shop's verify detail
 * info and revoking a status. Each method passes its call to apiCall and hands the result or
 * ErrorMessage unchanged to the caller's callbacks.
 */
package com.xs.wfm.ui.agent.verify

import com.xs.template.base.BaseViewModel
import com.xs.template.bean.CommonBlankRequest
import com.xs.template.bean.ErrorMessage
import com.xs.template.ext.apiCall
import com.xs.wfm.bean.QueryVerifyDetailInfoResponseBean
import com.xs.wfm.bean.RevocationStatusRequestBean
import com.xs.wfm.net.XsApiRepository

class ChangeVerifyInfoViewModel: BaseViewModel() {

    /**
     * One repository instance per view model, shared by both requests.
     */
    private val repoRepository = XsApiRepository()

    fun queryVerifyDetailInfo(
        onSuccess: (QueryVerifyDetailInfoResponseBean) -> Unit,
        onError: (ErrorMessage) -> Unit,
        shopId: String,
        shopType: String
    ) {
        apiCall(call = {
            repoRepository.queryVerifyDetailInfo(shopId, shopType)
        }, onError = {
            onError(it)
        }, onSuccess = {
            onSuccess(it)
        })
    }

    fun revocationStatus(
        onSuccess: (CommonBlankRequest) -> Unit,
        onError: (ErrorMessage) -> Unit,
        shopId: String,
        checkStatusType: String
    ) {
        apiCall(call = {
            repoRepository.revocationStatus(RevocationStatusRequestBean(checkStatusType, shopId))
        }, onError = {
            onError(it)
        }, onSuccess = {
            onSuccess(it)
        })
    }
}
