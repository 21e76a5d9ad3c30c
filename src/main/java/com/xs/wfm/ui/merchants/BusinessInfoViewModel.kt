/*
 * Exposes merchant verification and detail queries to the UI, each sent through XsApiRepository
 * via apiCall with its result delivered in a callback. Only queryVerifyDetailInfo also stores its
 * response in detailInfo for observers.
 */
package com.xs.wfm.ui.merchants

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xs.template.ext.apiCall
import com.xs.wfm.bean.MerchantDetailResponse
import com.xs.wfm.bean.QueryVerifyDetailInfoResponseBean
import com.xs.wfm.net.XsApiRepository

class BusinessInfoViewModel : ViewModel() {

    private val repoRepository: XsApiRepository = XsApiRepository()

    val detailInfo = MutableLiveData<QueryVerifyDetailInfoResponseBean>()

    /**
     * Reports true only when applyStatus is "0" or "2"; a null response or any other status gives
     * false.
     */
    fun queryVerifyDetailInfo(shopId:String,shopType:String,onSuccess:(Boolean) -> Unit){
        apiCall(
            call = {
                repoRepository.queryVerifyDetailInfo(shopId, shopType)
            },
            onSuccess = {
                detailInfo.value = it
                onSuccess.invoke(it?.applyStatus=="0"||it?.applyStatus=="2")
            }
            )
    }

    fun getNoAuthBusinessInfo(shopId: String, onSuccess: (MerchantDetailResponse?) -> Unit) {
        apiCall(call = {
            repoRepository.queryMerchantDetail(shopId)
        }, onSuccess = {
            onSuccess.invoke(it)
        }
        )
    }

    /**
     * Sends the same request as queryVerifyDetailInfo but leaves detailInfo untouched and hands
     * back the raw, possibly null, response.
     */
    fun queryVerifyDetailInfoV2(shopId: String, shopType: String, onSuccess: (QueryVerifyDetailInfoResponseBean?) -> Unit) {
        apiCall(
            call = {
                repoRepository.queryVerifyDetailInfo(shopId, shopType)
            },
            onSuccess = {
                onSuccess.invoke(it)
            }
        )
    }

}
