/*
 * Sends an AgentBillRequest through XsApiRepository via apiCall and passes the resulting bill list
 * or ErrorMessage to caller-supplied callbacks.
 */
package com.xs.wfm.ui.bill

import com.xs.template.base.BaseViewModel
import com.xs.template.bean.ErrorMessage
import com.xs.template.ext.apiCall
import com.xs.wfm.bean.AgentBillBean
import com.xs.wfm.bean.AgentBillRequest
import com.xs.wfm.net.XsApiRepository

class BillViewModel : BaseViewModel() {

    private val repository = XsApiRepository()

    /**
     * 查询层级单位账单
     */
    fun queryAgentBillList(
        data: AgentBillRequest,
        onSuccess: (List<AgentBillBean>?) -> Unit,
        onError: (ErrorMessage) -> Unit
    ) {
        // The function returns nothing, so the caller gets its result only through these
        // callbacks, and the list passed to onSuccess may be null.
        apiCall(
            call = { repository.queryAgentBillList(data) },
            onError = { onError(it) },
            onSuccess = { onSuccess(it) }
        )
    }

}
