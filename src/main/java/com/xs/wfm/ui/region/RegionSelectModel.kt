/*
 * Loads the child regions of an address for the address picker: the address code is sent as
 * parentCode in a ProvinceBean query, and each returned bean becomes an Address handed back
 * through the IAddressCallback.
 */
package com.xs.wfm.ui.region

import com.talnevel.utilslib.widget.selAddress.model.Address
import com.talnevel.utilslib.widget.selAddress.model.IAddressCallback
import com.talnevel.utilslib.widget.selAddress.model.IAddressModel
import com.xs.template.ext.apiCall
import com.xs.template.ext.showToast
import com.xs.wfm.bean.ProvinceBean
import com.xs.wfm.net.XsApiRepository

class RegionSelectModel : IAddressModel {
    private val repoRepository = XsApiRepository()

    override fun getAddress(type: Int, address: Address?, callback: IAddressCallback?) {
        // A null address or an empty code fails at once through onError, and no request is made.
        if (address?.code.isNullOrEmpty()) {
            callback?.onError(Exception("parentCode must be not null!"))
        } else {
            // Runs without a loading indicator; on failure the error content is shown as a toast
            // and also forwarded to onError.
            apiCall(loading = false, call = {
                repoRepository.getProvinceInfo(ProvinceBean(null, null, null, null, parentCode = address?.code))
            }, onError = {
                showToast(it?.content)
                callback?.onError(Exception(it?.content))
            }, onSuccess = {
                if (!it.isNullOrEmpty()) {
                    val addressList = ArrayList<Address>()
                    it.forEach { bean ->
                        addressList.add(
                            Address(bean.code, bean.name)
                        )
                    }
                    callback?.onAddressResp(addressList)
                } else {
                    // A null or empty response still answers with an empty list, so the picker
                    // gets an empty result instead of no reply.
                    callback?.onAddressResp(ArrayList())
                }
            })
        }
    }
}
