/*
 * Wraps XsApiRepository calls for the user-info screens. fetch queries the agent's basic info, and
 * updateAgentBasicInfo sends the three editable fields held in LiveData. Both run through apiCall
 * and hand its results to the caller's lambdas.
 */
package com.xs.wfm.ui.main.userinfo

import androidx.lifecycle.MutableLiveData
import com.xs.template.base.BaseViewModel
import com.xs.template.bean.ErrorMessage
import com.xs.template.ext.apiCall
import com.xs.wfm.bean.AgentBasicInfoData
import com.xs.wfm.bean.UserInfoChangeRequest
import com.xs.wfm.net.XsApiRepository
import org.greenrobot.eventbus.EventBus

class UserInfoModel : BaseViewModel() {

    private val repoRepository = XsApiRepository()

    /**
     * Read only when updateAgentBasicInfo is called, so callers set these first; any left unset
     * are sent as null.
     */
    var busContact = MutableLiveData<String?>()

    var busPhone = MutableLiveData<String?>()

    var email = MutableLiveData<String?>()

    fun fetch(onSuccess: (data: AgentBasicInfoData?) -> Unit, onError: (data: ErrorMessage) -> Unit) {
        apiCall(
            call = { repoRepository.queryAgentBasicInfo() },
            onError = {
                   onError(it)
                },
            onSuccess = {
                onSuccess(it)
            })
    }

    fun updateAgentBasicInfo(onSuccess: (data: String?) -> Unit, onError: (data: ErrorMessage) -> Unit) {
        // After a successful update, the plain String "userinfo" is posted to the default EventBus
        // before the caller's onSuccess runs.
        apiCall(
            call = { repoRepository.updateAgentBasicInfo(
                UserInfoChangeRequest(
                    busContact.value, busPhone.value, email.value))},
            onError = {
                onError(it)
            },
            onSuccess = {
                // notify subscribers that the user info has changed
                EventBus.getDefault().post("userinfo")
                onSuccess(it)
            })
    }

}
