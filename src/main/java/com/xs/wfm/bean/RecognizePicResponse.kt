/*
 * Carries fifteen nullable strings and makes them Parcelable, so an instance can be passed through
 * an Android Parcel, for example in an Intent or Bundle. writeToParcel writes the fields in
 * declaration order, and the Parcel constructor reads them back in that same order. CREATOR is the
 * hook the platform calls to rebuild instances.
 */
package com.xs.wfm.bean

import android.os.Parcel
import android.os.Parcelable

data class RecognizePicResponse(
    val bankCode: String?,
    val bankName: String?,
    val bankNo: String?,
    val cardNo: String?,
    val cardType: String?,
    val idName: String?,
    val idNo: String?,
    val mobile: String?,
    val picUrl: String?,
    val rspCod: String?,
    val rspMsg: String?,
    val validity: String?,
    val parentBankNo: String?,
    val cardUrl: String?,
    val agreementLink: String?
) : Parcelable {
    /**
     * Reads fields by position, so this order must match writeToParcel exactly. Otherwise values
     * land in the wrong fields. Nulls written with writeString come back as null.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    ) {
    }

    /**
     * Adding a field needs a write here and a read at the same position in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(bankCode)
        dest.writeString(bankName)
        dest.writeString(bankNo)
        dest.writeString(cardNo)
        dest.writeString(cardType)
        dest.writeString(idName)
        dest.writeString(idNo)
        dest.writeString(mobile)
        dest.writeString(picUrl)
        dest.writeString(rspCod)
        dest.writeString(rspMsg)
        dest.writeString(validity)
        dest.writeString(parentBankNo)
        dest.writeString(cardUrl)
        dest.writeString(agreementLink)
    }

    /**
     * Zero means the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecognizePicResponse> = object : Parcelable.Creator<RecognizePicResponse> {
            override fun createFromParcel(source: Parcel): RecognizePicResponse {
                return RecognizePicResponse(source)
            }

            // Returns an array of nulls of the given size for the platform to fill.
            override fun newArray(size: Int): Array<RecognizePicResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
