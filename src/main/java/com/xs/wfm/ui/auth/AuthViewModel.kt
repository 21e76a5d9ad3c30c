/*
 * Keeps the card images, ID number and name for real-name authentication in LiveData, filled or
 * sent through three apiCall requests: card recognition, submission and loading the saved record.
 * realNameAuth sends whatever the fields currently hold, so recognition or fetch must fill them
 * first.
 */
package com.xs.wfm.ui.auth

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.xs.template.ext.apiCall
import com.xs.template.ext.isNotBlanks
import com.xs.wfm.base.XsConstant
import com.xs.wfm.bean.IdentityBean
import com.xs.wfm.bean.ImageInfo
import com.xs.wfm.bean.RealNameAuthRequest
import com.xs.wfm.net.XsApiRepository

class AuthViewModel : ViewModel() {

    private val repoRepository = XsApiRepository()

    val cerNo = MutableLiveData<String>()
    val userRealName = MutableLiveData<String>()
    val frontPath = MutableLiveData<String>()
    val backPath = MutableLiveData<String>()

    val isEnabled = MutableLiveData<Boolean>()
    /**
     * Recomputes isEnabled from all four fields, the same check that the recognition callback
     * repeats after each scan.
     */
    fun btnNotify() {
        isEnabled.value = isNotBlanks(frontPath.value, cerNo.value, userRealName.value, backPath.value)
    }


    /**
     * Type "2" is handled as the front side and sets the card URL, ID number and name. Any other
     * type sets only backPath. A null result field becomes an empty string.
     */
    fun idCardRecognition(type: String, base64: String, onSuccess: () -> Unit) =
        apiCall(call = {
            repoRepository.identity(IdentityBean(type, base64))
        }, onSuccess = {
            if (type == "2") {
                //正面
                frontPath.value = it?.cardUrl ?: ""
                cerNo.value = it?.idNo ?: ""
                userRealName.value = it?.idName ?: ""
                isEnabled.value = isNotBlanks(frontPath.value, cerNo.value, userRealName.value, backPath.value)
            } else {
                //反面
                backPath.value = it?.cardUrl ?: ""
                isEnabled.value = isNotBlanks(frontPath.value, cerNo.value, userRealName.value, backPath.value)
            }
            onSuccess()
        })


    /**
     * Sends the front path with image type "4" and the back path with "5", the same codes fetch
     * maps back to these fields. On success the stored check status is set to "00".
     */
    fun realNameAuth(onSuccess: () -> Unit) = apiCall(call = {
        val list = mutableListOf<ImageInfo>()
        list.add(ImageInfo("4", frontPath.value))
        list.add(ImageInfo("5", backPath.value))
        repoRepository.realNameAuth(
            RealNameAuthRequest(
                cerNo.value, userRealName.value,
                list
            )
        )
    }, onSuccess = {
        XsConstant.AppConfig.setCheckStatus("00")
        onSuccess()
    })

    fun fetch(onSuccess: () -> Unit) =
        apiCall(call = { repoRepository.queryRealNameInfo() }, onSuccess = {
            it?.imgInfos?.forEach {
                if (it.imageType == "4") {
                    frontPath.value = it.savePath
                } else if (it.imageType == "5") {
                    backPath.value = it.savePath
                }
            }
            cerNo.value = it?.cerNo
            userRealName.value = it?.userRealName
            onSuccess()
        })
}
