// Stand-in for the in-house select-view library (com.xs.widget), not published:
// one entry of the select list (a bank or branch here); travels as the result extra "model".
package com.xs.widget.model

import java.io.Serializable

data class DataModel(
    var bankName: String?,
    var bankNo: String?,
    var bankCode: String?,
    var parentBankNo: String?
) : Serializable {
    /** Free text a caller may attach to the entry. */
    var extra: String? = null
}
