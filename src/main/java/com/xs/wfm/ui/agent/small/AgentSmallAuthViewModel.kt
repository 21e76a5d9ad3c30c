/*
 * Holds the small-merchant application form as LiveData fields and wraps repository requests for
 * ID card and bank card recognition, card lookup, submission, pre-review and loading saved data.
 * Each method passes a repository call to apiCall. ID card results are written into the LiveData
 * fields, and the other results go to the caller's callback. Submission and pre-review disable the
 * given button until the request succeeds or fails.
 */
package com.xs.wfm.ui.agent.small

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.kproduce.roundcorners.RoundButton
import com.talnevel.utilslib.widget.selAddress.model.Address
import com.xs.template.ext.apiCall
import com.xs.template.ext.showToast
import com.xs.wfm.bean.CardNoBean
import com.xs.wfm.bean.IdentityBean
import com.xs.wfm.bean.RecognizePicRequest
import com.xs.wfm.bean.RecognizePicResponse
import com.xs.wfm.bean.SmallVBean
import com.xs.wfm.bean.SmallVGetBean
import com.xs.wfm.bean.SmallVRequest
import com.xs.wfm.net.XsApiRepository

class AgentSmallAuthViewModel: ViewModel() {

    /**
     * One repository instance is shared by every request this ViewModel makes.
     */
    private val repoRepository = XsApiRepository()

    /**小v商户信息**/
    val frontOfIdCard = MutableLiveData<String>()//身份证正面
    val userRealName = MutableLiveData<String>()//姓名
    val idNo = MutableLiveData<String>()//证件号码
    val backOfIdCard = MutableLiveData<String>()//身份证反面
    val certEndTime = MutableLiveData<String>()//结束时间
    val certStartTime = MutableLiveData<String>()//开始时间
    val certAddress = MutableLiveData<String>()//详细地址
    val province = MutableLiveData<Address>()//省
    val city = MutableLiveData<Address>()//市
    val county = MutableLiveData<Address>()//区
    val town = MutableLiveData<Address>()//街道乡镇

    //获取身份证信息
    fun idCardRecognition(data: IdentityBean, onSuccess: (Boolean) -> Unit) {
        apiCall(call = {
            repoRepository.identity(data)
        },         onError = {
            onSuccess(false)
        }) {
            // A fileType of "2" is treated as the front side; any other value is treated as the
            // back.
            if (data.fileType == "2") {//正面
                frontOfIdCard.value = it?.cardUrl
                userRealName.value = it?.idName
                idNo.value = it?.idNo
                certAddress.value = it?.address
            } else {//反面
                backOfIdCard.value = it?.cardUrl
                if (!it?.validity.isNullOrBlank()) {
                    // A validity such as "A-B" becomes start "A" and end "B". A value without a
                    // hyphen leaves both dates unchanged, and any parts after a second hyphen are
                    // ignored.
                    if (it?.validity?.contains("-") == true) {
                        certStartTime.value = it?.validity?.split("-")?.get(0)
                        certEndTime.value = it?.validity?.split("-")?.get(1)
                    }
                }
            }
            // Runs for either side even if the response fields were null.
            onSuccess(true)
        }
    }

    //获取银行卡信息
    fun bankCardRecognition(
        data: RecognizePicRequest,
        onSuccess: (RecognizePicResponse) -> Unit
    ) {
        apiCall(call = {
            repoRepository.bankCardRecognition(data)
        }, onSuccess = {
            onSuccess(it)
        })
    }

    /**
     * Wraps the typed card number in CardNoBean so details can be looked up without a photo.
     */
    fun getCardInfo(
        cardNo: String,
        onSuccess: (RecognizePicResponse) -> Unit
    ) {
        apiCall(call = {
            repoRepository.getCardInfo(CardNoBean(cardNo))
        }, onSuccess = {
            onSuccess(it)
        })
    }

    //小v商户信息提交
    fun smallVSubmit(data: SmallVRequest,view: RoundButton,onSuccess: (SmallVBean) -> Unit) {
        // The button stays disabled while the request is pending, which blocks repeated taps. Both
        // callbacks below enable it again.
        view.isEnabled = false
        apiCall(call = {
            repoRepository.smallVSubmit(data)
        }, onError = {
            view.isEnabled = true
        }) {
            view.isEnabled = true
            // Only applyStatus "3" reaches the callback; any other status shows applyResult as a
            // toast instead.
            if (it?.applyStatus == "3") onSuccess(it) else it?.applyResult.showToast()
        }
    }

    //商企审核预审
    fun companyPre(data: SmallVRequest,view: RoundButton,onSuccess: () -> Unit ) {
        view.isEnabled = false
        apiCall(call = {
            repoRepository.companyPre(data)
        }, onError = {
            view.isEnabled = true
        }) {
            view.isEnabled = true
            onSuccess()
        }
    }

    /**查询小v商户资料**/
    fun smallVGetData(
        data: SmallVGetBean,
        onSuccess: (SmallVRequest) -> Unit
    ) {
        // Returns a SmallVRequest, the same type that submission sends, so saved data can refill
        // the form.
        apiCall(call = {
            repoRepository.smallVGetData(data)
        }, onSuccess = {
            onSuccess(it)
        })
    }
}
