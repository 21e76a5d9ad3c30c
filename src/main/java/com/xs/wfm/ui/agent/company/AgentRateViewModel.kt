/*
 * Loads a merchant's rate info from XsApiRepository into rateInfos and sends it back after edits.
 * getRateInfo should fill rateInfos first, because btnCheck and updateRetRateInfo both read
 * rateInfos.value. enable starts false and then follows whether expiryDate is set.
 */
package com.xs.wfm.ui.agent.company

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xs.template.ext.apiCall
import com.xs.template.ext.isNotBlank
import com.xs.wfm.bean.AgentBankInfo
import com.xs.wfm.bean.RateInfoResponse
import com.xs.wfm.bean.ShopIdRequest
import com.xs.wfm.net.XsApiRepository

class AgentRateViewModel : ViewModel() {

    private val repoRepository = XsApiRepository()

    val rateInfos = MutableLiveData<RateInfoResponse>()

    val enable = MutableLiveData<Boolean>().apply { value = false }

    fun btnCheck() {
        // Call this again after the expiry date changes, so that the button state follows the
        // current value.
        enable.value = rateInfos.value?.expiryDate.isNotBlank()
    }

    fun getRateInfo(shopId: String, onSuccess: () -> Unit) =
            apiCall(call = { repoRepository.getMercRateInfo(ShopIdRequest(shopId)) }) {
                rateInfos.value = it
                onSuccess()
            }


    fun updateRetRateInfo(onSuccess: () -> Unit) {
        // the expiry date is sent without dashes
        rateInfos.value?.expiryDate = rateInfos.value?.expiryDate?.replace("-", "")
        apiCall(call = { repoRepository.updMercRateInfo(rateInfos.value) }) { onSuccess() }
    }

    /**
     * A null result skips onSuccess, so the callback only ever receives a non-null AgentBankInfo.
     */
    fun getAccountInfo(shopId: String, settleAccountType: String,
                       onSuccess: (info: AgentBankInfo) -> Unit) =

            apiCall(call = {
                repoRepository.getMerchantSettleCardInfo(shopId, settleAccountType)
            }) { it?.also(onSuccess) }

}
