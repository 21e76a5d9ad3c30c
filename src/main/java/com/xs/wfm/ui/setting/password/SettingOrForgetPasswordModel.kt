/*
 * A ViewModel that holds the password and verification form as LiveData and sends each request
 * through apiCall to XsApiRepository, with callers passing success and error callbacks. pwdType
 * picks the code type string sent with a request; types other than setting or forget skip the
 * request. After a code is sent, a 60-second countdown publishes the seconds left in countDown. It
 * shares its state with the login screen through LoginViewModel.countValue. Typical order: send
 * code, check code, then reset; the change path checks the old password, then updates.
 */
package com.xs.wfm.ui.setting.password

import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import com.xs.template.base.BaseViewModel
import com.xs.template.bean.ErrorMessage
import com.xs.template.ext.apiCall
import com.xs.template.ext.showToast
import com.xs.template.utils.SpHelper
import com.xs.template.widget.CustomToast
import com.xs.wfm.bean.ChangePasswordRequest
import com.xs.wfm.bean.CheckVerifyCodeRequest
import com.xs.wfm.bean.PasswordReset
import com.xs.wfm.bean.RequestSendVerCodeBean
import com.xs.wfm.net.XsApiRepository
import com.xs.wfm.ui.login.LoginViewModel

class SettingOrForgetPasswordModel :BaseViewModel(){
    private val repoRepository: XsApiRepository = XsApiRepository()
    val pwd1 = MutableLiveData<String>()
    val pwd2 = MutableLiveData<String>()

    //改-- 1 修改密码  2 忘记密码  3 找回用户名
    val pwdType = MutableLiveData<Int>().apply { value = SettingOrForgetPasswordActivity.PASSWORD_TYPE_SETTING } //默认是1

    var phone = MutableLiveData<String>()
    var code = MutableLiveData<String>()
    var oldPassword = MutableLiveData<String>()
    var userName = MutableLiveData<String>()
    //验证码倒计时 单位秒
    var countDown = MutableLiveData<Int>()
    init {
        // Prefills the phone from stored preferences, or empty if none was saved.
        phone.value=SpHelper.getString("user_phone","")
    }

     /**
      * Kept so stopSignInCountdown can cancel a running timer.
      */
     var countDownTimeUnit: CountDownTimer? =null


    /**
     * The default reqType matches the string the setting type uses in the reset and check calls. A
     * failed send also clears the countdown.
     */
    fun sendVerCodeWithType(onSuccess: () -> Unit, onError: (ErrorMessage) -> Unit,reqType:String="100012") {
            apiCall(true, true, {
                val rp = RequestSendVerCodeBean(phone.value, reqType)
                repoRepository.sendVerCode(rp)
            }, {
                stopSignInCountdown()
                onError(it)
            }, {
                showToast("验证码发送成功", CustomToast.SUCCESS)
                startSignInCountdown(60 * 1000)
                onSuccess()
            })
    }

    fun stopSignInCountdown(){
        countDownTimeUnit?.cancel()
        countDown.value=0
        // -1 is the "no countdown running" mark that startSignInCountdown checks.
        LoginViewModel.countValue=-1L
    }
    private fun startSignInCountdown(time: Long){
        // Because countValue is shared with the login screen, a countdown already running
        // elsewhere blocks a new one, and countDown is then not updated from here.
        if(LoginViewModel.countValue==-1L){
            countDownTimeUnit=object : CountDownTimer(time, 1000) {
                override fun onFinish() {
                    countDown.postValue(0)
                    LoginViewModel.countValue=-1L
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Integer division truncates, e.g. 59400 ms left gives 59.
                    val sec=(millisUntilFinished / 1000).toInt()
                    countDown.postValue(sec)
                    LoginViewModel.countValue=millisUntilFinished
                }
            }.start()
        }

    }
    /**
     * 用验证码和新密码重置密码
     */
    fun retWithDrawPwdByUserName(onSuccess: () -> Unit, onError: (ErrorMessage) -> Unit) {
        var reqCodeType=""
        // A null pwdType, or any type other than setting or forget, leaves the string empty. The
        // method then returns without calling onSuccess or onError.
        when(pwdType.value){
            //修改密码类型
            SettingOrForgetPasswordActivity.PASSWORD_TYPE_SETTING->{
                reqCodeType="100012"
            }
            //忘记密码
            SettingOrForgetPasswordActivity.PASSWORD_TYPE_FORGET->{
               reqCodeType="100013"
            }
        }
        if(reqCodeType.isEmpty()){
            return
        }
        apiCall(true, true, {
            // Arguments are positional; the fixed "1" and the nulls fill the unused slots of
            // PasswordReset.
            val rp = PasswordReset(
                null,
                code.value,
                 reqCodeType,
                null,
                pwd1.value,
                null,
                "1",
                phone.value
            )
            repoRepository.retWithDrawPwdByUserName(rp)
        }, onError,{onSuccess()})
    }

    /**
     * 修改密码
     */
    fun updateWithPwdByUserName(onSuccess: () -> Unit, onError: (ErrorMessage) -> Unit) {
        apiCall(true, true, {
            // Only pwd1 is sent as the new password; pwd2 is not used in any request here.
            val rp = ChangePasswordRequest(
               oldPassword.value,
               pwd1.value,
               userName.value
            )
            repoRepository.updateWithPwdByUserName(rp)
        }, onError,{onSuccess()})
    }

    /**
     * 校验旧密码
     */
    fun checkOldPassword(onSuccess: () -> Unit, onError: (ErrorMessage) -> Unit) {
        apiCall(true, true, {
            // The new-password slot is null because only the old password is checked.
            val rp = ChangePasswordRequest(
                oldPassword.value,
                null,
                userName.value
            )
            repoRepository.checkOldPassword(rp)
        }, onError,{onSuccess()})
    }

    /**
    校验验证码
     */
    fun checkVerifyCode(onSuccess: () -> Unit, onError: (ErrorMessage) -> Unit) {
        var reqCodeType=""
       when(pwdType.value){
           //修改密码
           SettingOrForgetPasswordActivity.PASSWORD_TYPE_SETTING->{
               reqCodeType="100012"
           }
           SettingOrForgetPasswordActivity.PASSWORD_TYPE_FORGET->{
               reqCodeType="100013"
           }
           SettingOrForgetPasswordActivity.PASSWORD_TYPE_CHANGE->{
              reqCodeType=""   //找回用户名不需要检查验证码
           }

       }
        // The change type lands here with no request and no callback.
        if(reqCodeType.isEmpty()){
            return
        }
        apiCall(true, true, {
            val rp = CheckVerifyCodeRequest(
                phone.value ,
                code.value ,
                reqCodeType
            )
            repoRepository.checkVerifyCode(rp)
        }, onError,{onSuccess()})
    }

}
