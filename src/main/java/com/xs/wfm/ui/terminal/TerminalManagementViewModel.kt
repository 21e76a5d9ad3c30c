/*
 * Sends terminal bind, unbind and bind-record requests for a shop through one repository and
 * passes the results to caller callbacks. Each method wraps a single repository call in apiCall.
 */
package com.xs.wfm.ui.terminal

import androidx.lifecycle.ViewModel
import com.xs.template.ext.apiCall
import com.xs.wfm.bean.CommonRspBean
import com.xs.wfm.bean.ShopIdRequest
import com.xs.wfm.bean.TerminalBindBean
import com.xs.wfm.bean.TerminalBindRequest
import com.xs.wfm.bean.TerminalUnBindRequest
import com.xs.wfm.net.XsApiRepository

class TerminalManagementViewModel : ViewModel() {
    /**
     * This is one repository instance, created with the ViewModel and shared by all four requests.
     */
    private val repoRepository = XsApiRepository()

    // On error the callback receives null
    fun devBindRecQuery(data: ShopIdRequest, onSuccess: (List<TerminalBindBean>?) -> Unit) {
        // The caller's callback is wired to both outcomes, so it receives either the returned list
        // or null.
        apiCall(call = { repoRepository.devBindRecQuery(data)    }, onError = { onSuccess.invoke(null) }, onSuccess = {
            onSuccess.invoke(it)
        })
    }

    /**
     * Only the success branch is wired here, so the callback never sees failures.
     */
    fun devBind(data: TerminalBindRequest, onSuccess: (CommonRspBean ) -> Unit) {
        apiCall(call = { repoRepository.devBind(data) }, onSuccess = {
            onSuccess.invoke(it)
        })
    }

    /**
     * The repository response is dropped, and the caller is only told that the request succeeded.
     */
    fun unBind(data: TerminalUnBindRequest, onSuccess: () -> Unit) {
        apiCall(call = { repoRepository.unBind(data) }, onSuccess = {
            onSuccess.invoke()
        })
    }



    /**
     * Like unBind, this ignores the response body and passes no onError handler.
     */
    fun devBindCard(data: TerminalBindRequest, onSuccess: () -> Unit) {
        apiCall(call = { repoRepository.devBindCard(data) }, onSuccess = {
            onSuccess.invoke()
        })
    }
}
