/*
 * Offers three account queries. Each runs a repository call through apiCall and passes the result
 * to callbacks from the caller, not to observable state.
 */
package com.xs.wfm.ui.main.fragment

import com.xs.template.base.BaseViewModel
import com.xs.template.bean.ErrorMessage
import com.xs.template.ext.apiCall
import com.xs.wfm.bean.AgentBasicInfoData
import com.xs.wfm.bean.AgentInfoBean
import com.xs.wfm.bean.OrgAccountBalanceData
import com.xs.wfm.net.XsApiRepository

class MineViewModelV2: BaseViewModel() {

    private val repoRepository: XsApiRepository = XsApiRepository()

    fun queryAgentBasicInfo(
        onSuccess: (AgentBasicInfoData) -> Unit,
        onError: (ErrorMessage) -> Unit
    ) {
        // Only this query passes the two false flags and hands the ErrorMessage on; the other two
        // use apiCall's defaults.
        apiCall(false, false, call = {
            repoRepository.queryAgentBasicInfo()
        }, onError = {
            onError(it)
        }, onSuccess = {
            onSuccess(it)
        })
    }

    fun queryAgentInfo(
        onSuccess: (AgentInfoBean) -> Unit
    ) {
        // No onError is passed here, so the caller is told only about success.
        apiCall(call = {
            repoRepository.queryAgentInfo()
        }, onSuccess = {
            onSuccess(it)
        })
    }

    fun getOrgAccountBalance(
        onSuccess: (OrgAccountBalanceData) -> Unit,
        onError: () -> Unit
    ) {
        apiCall(call = {
            repoRepository.getOrgAccountBalance()
        }, onError = {
            onError()
        }, onSuccess = {
            onSuccess(it)
        })
    }
}
