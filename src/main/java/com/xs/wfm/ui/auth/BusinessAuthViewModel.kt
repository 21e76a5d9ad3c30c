/*
 * Holds the form for a business authorization screen as LiveData fields, filled from a
 * business-license scan, a bank-card scan, a card-number lookup and previously saved data. Each
 * scan result writes its fields and then recomputes btnEnable from ten of them through
 * isNotBlanks. companyAuth reads the current values back and submits them with two image entries.
 * Every request goes through apiCall using one shared repository instance.
 */
package com.xs.wfm.ui.auth

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xs.template.ext.apiCall
import com.xs.template.ext.isNotBlanks
import com.xs.wfm.bean.CardNoBean
import com.xs.wfm.bean.CompanyAuthInfoResponse
import com.xs.wfm.bean.CompanyAuthRequest
import com.xs.wfm.bean.IdentityBean
import com.xs.wfm.bean.ImageInfo
import com.xs.wfm.bean.LicenseIdentityResponse
import com.xs.wfm.bean.RecognizePicRequest
import com.xs.wfm.bean.RecognizePicResponse
import com.xs.wfm.net.XsApiRepository

class BusinessAuthViewModel : ViewModel() {
    private val repoRepository = XsApiRepository()
    val licenseNo = MutableLiveData<String>()
    val licenseName = MutableLiveData<String>()
    val licenseUrl = MutableLiveData<String>()
    val bankUrl = MutableLiveData<String>()
    val bankName = MutableLiveData<String>()
    val bankNo = MutableLiveData<String>()
    val bankBranch = MutableLiveData<String>()// 所属区域
    val bankBranchName = MutableLiveData<String>()// 所属分行
    val cardNo = MutableLiveData<String>()
    val parentBankNo = MutableLiveData<String>()
    val reservedMobile = MutableLiveData<String>()
    val btnEnable = MutableLiveData<Boolean>()

    init {
        // The button starts disabled and changes only when btnEnableNotify runs.
        btnEnable.value = false
    }

    /**
     * Only the two recognition callbacks call this, so code that changes fields any other way must
     * call it to refresh the button state.
     */
    fun btnEnableNotify(){
        btnEnable.value = isNotBlanks(bankName.value
            , bankNo.value
            , bankBranch.value
            , bankBranchName.value
            , cardNo.value
            , parentBankNo.value
            , reservedMobile.value
            , licenseNo.value
            , licenseUrl.value
            , bankUrl.value)
    }

    /**
     * Resets the bank details but keeps cardNo, bankUrl and the license fields, and does not
     * recompute btnEnable.
     */
    fun clear() {
        parentBankNo.value = ""
        bankName.value = ""
        bankNo.value = ""
        bankBranch.value = ""
        bankBranchName.value = ""
        reservedMobile.value = ""
    }

    /**
     * Sends the image with type code "4". On success it stores the license number, name and
     * picture URL, then refreshes the button before calling back.
     */
    fun licenseRecognition(base64: String, onSuccess: () -> Unit) = apiCall(
        call = {
            repoRepository.busLicenseRecognition(IdentityBean("4", base64))
        },
        onSuccess = { data: LicenseIdentityResponse? ->
            licenseNo.value = data?.busLicNum
            licenseName.value = data?.busLicName
            licenseUrl.value = data?.busLicPicUrl
            btnEnableNotify()
            onSuccess()
        }
    )

    /**
     * Fills five bank fields from the scan. bankBranch, bankBranchName and reservedMobile stay
     * untouched for the user to enter, and the raw response goes to the caller.
     */
    fun bankCardRecognition(base64: String, onSuccess: (RecognizePicResponse?) -> Unit) = apiCall(
        call = {
            repoRepository.bankCardRecognition(RecognizePicRequest("1", base64))
        },
        onSuccess = { data: RecognizePicResponse? ->
            bankUrl.value = data?.cardUrl
            bankName.value = data?.bankName
            bankNo.value = data?.bankNo
            cardNo.value = data?.cardNo
            parentBankNo.value = data?.parentBankNo
            btnEnableNotify()
            onSuccess(data)
        }
    )

    /**
     * The license image goes in with type "0", the same type fetch later reads back as the license
     * picture. A null error content reaches onError as an empty string.
     */
    fun companyAuth(onSuccess: () -> Unit, onError: (String) -> Unit) = apiCall(
        call = {
            val list = ArrayList<ImageInfo>()
            list.add(ImageInfo("0", licenseUrl.value))
            list.add(ImageInfo("12", bankUrl.value))

            repoRepository.companyAuth(CompanyAuthRequest("", bankBranch.value, bankName.value,
                bankNo.value, licenseName.value, licenseNo.value, cardNo.value,
                parentBankNo.value, reservedMobile.value, list))
        },
        onError = {
            onError(it?.content ?: "")
        },
        onSuccess = {
            onSuccess()
        }
    )

    /**
     * Restores only the license fields and does not refresh btnEnable.
     */
    fun fetch(onSuccess: () -> Unit) = apiCall(
        call = {
            repoRepository.queryCompanyAuthInfo()
        },
        onSuccess = { bean: CompanyAuthInfoResponse? ->
            bean?.imgInfos?.also {
                // If several images have type "0", the last one's path wins.
                it.forEach { imageInfo ->
                    if (imageInfo.imageType == "0") {
                        licenseUrl.value = imageInfo.savePath
                    }
                }
            }
            licenseName.value = bean?.busLicName
            licenseNo.value = bean?.busLicNum
            onSuccess()
        }
    )

    /**
     * Looks up the bank by the current cardNo. Missing response fields become empty strings rather
     * than null, and there is no callback.
     */
    fun getCardInfo() = apiCall(
        call = {
            repoRepository.getCardInfo(CardNoBean(cardNo.value))
        },
        onSuccess = { beans: RecognizePicResponse? ->
            parentBankNo.value = beans?.parentBankNo ?: ""
            bankName.value = beans?.bankName ?: ""
            bankNo.value = beans?.bankNo ?: ""
        }
    )

}
