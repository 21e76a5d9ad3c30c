/*
 * Drives the verification-code password reset and the logged-in password change by sending the
 * LiveData fields below to XsApiRepository. Each request method hands its outcome to the caller's
 * onSuccess and onError callbacks. Sending a code starts a 60-second countdown that publishes
 * remaining seconds through countDown. LoginViewModel.countValue is shared with the countdown: -1
 * means idle, and any other value blocks a new timer.
 */
package com.xs.wfm.ui.login.forget

import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import com.xs.template.base.BaseViewModel
import com.xs.template.bean.ErrorMessage
import com.xs.template.ext.apiCall
import com.xs.template.ext.showToast
import com.xs.template.widget.CustomToast
import com.xs.wfm.bean.ChangePasswordRequest
import com.xs.wfm.bean.CheckVerifyCodeRequest
import com.xs.wfm.bean.PasswordReset
import com.xs.wfm.bean.RequestSendVerCodeBean
import com.xs.wfm.net.XsApiRepository
import com.xs.wfm.ui.login.LoginViewModel

class ForgetPasswordModel : BaseViewModel() {
    private val TAG = "ForgetPasswordModel"

    private val repoRepository = XsApiRepository()

    val pwd1 = MutableLiveData<String>()
    val pwd2 = MutableLiveData<String>()
    var phone = MutableLiveData<String>()
    var code = MutableLiveData<String>()
    var oldPassword = MutableLiveData<String>()
    var password = MutableLiveData<String>()
    var userName = MutableLiveData<String>()

    /**
     * Keeps the running timer so stopSignInCountdown can cancel it.
     */
    var countDownTimeUnit: CountDownTimer? = null
    /**
     * Remaining whole seconds for the UI; 0 when stopped or finished.
     */
    var countDown = MutableLiveData<Int>()

    /**
     * 获取验证码
     * @param onSuccess 发送成功
     * @param reqType 验证码请求类型
     */
    fun sendVerCodeWithType(
        onSuccess: () -> Unit,
        onError: (ErrorMessage?) -> Unit, reqType: String = "100011"
    ) {
        // A failed send stops any countdown; a successful send shows a toast and starts a 60,000
        // ms countdown before calling onSuccess.
        apiCall(
            call = { repoRepository.sendVerCode(RequestSendVerCodeBean(phone.value, reqType)) },
            onError = {
                stopSignInCountdown()
                onError(it)
            },
            onSuccess = {
                showToast("验证码发送成功", CustomToast.SUCCESS)
                startSignInCountdown(60 * 1000L)
                onSuccess()
            })
    }

    /** 停止计时器 */
    fun stopSignInCountdown() {
        countDownTimeUnit?.cancel()
        // Resetting to 0 and -1 marks the countdown idle, which lets the next successful send
        // start a new timer.
        countDown.value = 0
        LoginViewModel.countValue = -1
    }

    /** 开启验证码倒计时 */
    private fun startSignInCountdown(time: Long) {
        // A second timer starts only when countValue is -1, so repeated sends during a countdown
        // do not stack timers.
        if (LoginViewModel.countValue == -1L) {
            countDownTimeUnit = object : CountDownTimer(time, 1000) {
                override fun onFinish() {
                    countDown.postValue(0)
                    LoginViewModel.countValue = -1L
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Integer division truncates, so 59,400 ms remaining shows as 59.
                    countDown.postValue((millisUntilFinished / 1000).toInt())
                    // Stores milliseconds rather than seconds, so the value stays off -1 until
                    // finish or stop.
                    LoginViewModel.countValue = millisUntilFinished
                }
            }.start()
        }
    }

    /**
     * 忘记密码重置
     * */
    fun retPasswordByUserName(onSuccess: () -> Unit, onError: (ErrorMessage?) -> Unit) {
        // The phone value is sent as userName and pwd1 as the new password; pwd2 is not read here.
        apiCall(call = {
            repoRepository.retPasswordByUserName(
                PasswordReset(
                    addType = null,
                    parentOrgId = null,
                    code = code.value,
                    codeType = "100011",
                    password = pwd1.value,
                    recommendId = null,
                    registerType = "1",
                    userName = phone.value,
                )
            )
        }, onError = {
            onError(it)
        }, onSuccess = {
            onSuccess()
        })
    }

    /**修改密码*/
    fun updatePasswordByUserName(onSuccess: () -> Unit, onError: (ErrorMessage?) -> Unit) {
        // On failure the error content is also shown as a toast after the caller's callback.
        apiCall(call = {
            repoRepository.updatePasswordByUserName(
                ChangePasswordRequest(
                    oldPassword = oldPassword.value,
                    password = password.value,
                    userName = userName.value,
                )
            )
        }, onError = {
            onError(it)
            showToast(it?.content)
        }, onSuccess = {
            onSuccess()
        })
    }

    /**
     * 校验验证码
     * */
    fun checkVerifyCode(onSuccess: () -> Unit, onError: (ErrorMessage?) -> Unit) {
        // Uses the same phone, code and "100011" code type as the reset request.
        apiCall(call = {
            repoRepository.checkVerifyCode(
                CheckVerifyCodeRequest(
                    userName = phone.value,
                    code = code.value,
                    codeType = "100011"
                )
            )
        }, onError = {
            onError(it)
        }, onSuccess = {
            onSuccess()
        })
    }
}
