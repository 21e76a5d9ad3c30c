// Stand-in for the in-house talnevel utilslib (com.talnevel.utilslib), not published:
// one region (province, city, county or town) of the address picker.
package com.talnevel.utilslib.widget.selAddress.model

import java.io.Serializable

data class Address(var code: String?, var name: String?) : Serializable
