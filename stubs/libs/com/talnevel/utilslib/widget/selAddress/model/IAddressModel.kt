// Stand-in for the in-house talnevel utilslib (com.talnevel.utilslib), not published:
// the source of the address picker's lists, supplied by the app.
package com.talnevel.utilslib.widget.selAddress.model

interface IAddressModel {
    /**
     * Loads the regions of level type (0 province, 1 city, 2 county, 3 town) under address, the
     * region picked one level up (for provinces SelectAddressPop.ROOT), and answers through callback.
     */
    fun getAddress(type: Int, address: Address?, callback: IAddressCallback?)
}
