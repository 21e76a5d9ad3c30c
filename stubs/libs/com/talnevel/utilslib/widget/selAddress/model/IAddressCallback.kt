// Stand-in for the in-house talnevel utilslib (com.talnevel.utilslib), not published:
// how an IAddressModel answers the address picker.
package com.talnevel.utilslib.widget.selAddress.model

interface IAddressCallback {
    fun onAddressResp(addressList: List<Address>)

    fun onError(e: Exception)
}
