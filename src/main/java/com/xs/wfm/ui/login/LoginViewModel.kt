/*
 * Drives the login screen: it holds the phone number, the verification code and a resend countdown
 * as LiveData, and sends the code, logs in, refreshes the token and checks for a new version
 * through XsApiRepository. Login and refreshToken both store the token, scope, phone number and
 * refresh token in SpHelper, then call fetch, which loads the user and opens either
 * MainCoreActivity or LoginActivity, finishing the current activity. The countdown keeps its
 * remaining milliseconds in the companion's countValue, so a new instance picks up a countdown
 * that is still running.
 */
package com.xs.wfm.ui.login

import android.app.Activity
import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import com.meituan.android.walle.WalleChannelReader
import com.tencent.bugly.crashreport.CrashReport
import com.xs.template.UenApp
import com.xs.template.base.BaseViewModel
import com.xs.template.bean.ErrorMessage
import com.xs.template.config.AppConfig
import com.xs.template.ext.apiCall
import com.xs.template.ext.showToast
import com.xs.template.utils.KLog
import com.xs.template.utils.SpHelper
import com.xs.template.widget.CustomToast
import com.xs.wfm.bean.RefreshTokenRequest
import com.xs.wfm.bean.RequestLoginBean
import com.xs.wfm.bean.RequestSendVerCodeBean
import com.xs.wfm.bean.VersionBean
import com.xs.wfm.bean.VersionRequest
import com.xs.wfm.net.XsApiRepository
import com.xs.wfm.ui.main.MainCoreActivity
import org.jetbrains.anko.startActivity

class LoginViewModel : BaseViewModel() {

    private val TAG = "登录[LoginViewModel]"
    private val repoRepository = XsApiRepository()
    val isSelectedUserInfo = MutableLiveData<Boolean>()
    val phone = MutableLiveData<String>()
    val pwd = MutableLiveData<String>()
    val code = MutableLiveData<String>()
    /**
     * Whole seconds left before a code may be sent again; 0 means it is allowed now.
     */
    var countDown = MutableLiveData<Int>()
    var countDownTimeUnit: CountDownTimer? = null

    init {
        isSelectedUserInfo.value = true
        phone.value = SpHelper.getString("user_phone", "")
        pwd.value = ""  //密码 先设置为空
        code.value = "" //验证码 暂时设置为空
        // countValue is shared by all instances, so leaving the screen and coming back resumes the
        // countdown; for example, 42500 left shows 42 and restarts the timer for 42500 ms.
        if (LoginViewModel.countValue != -1L) { //如果是-1   则不进行操作   说明没有进行中的倒计时
            countDown.value = (LoginViewModel.countValue / 1000).toInt()
            // The remaining time is taken over, and the marker cleared so the timer may start.
            val remaining = LoginViewModel.countValue
            LoginViewModel.countValue = -1L
            startSignInCountdown(remaining)
        }

    }

    /**
     * Called when sending the code fails, so the user can retry at once; it also clears the shared
     * remaining time.
     */
    fun stopSignInCountdown() {
        if (countDownTimeUnit != null) {
            countDownTimeUnit?.cancel()
        }
        countDown.value = 0
        LoginViewModel.countValue = -1L
    }

    /**
     * Once onTick has stored a remaining time, countValue is no longer -1, so later calls do
     * nothing until onFinish or stopSignInCountdown resets it; this prevents two timers from
     * running together.
     */
    private fun startSignInCountdown(time: Long) {
        if (LoginViewModel.countValue == -1L) {
            countDownTimeUnit = object : CountDownTimer(time, 1000) {
                override fun onFinish() {
                    countDown.postValue(0)
                    LoginViewModel.countValue = -1
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Integer division drops the fraction, so 59400 ms left shows as 59 seconds.
                    countDown.postValue((millisUntilFinished / 1000).toInt())
                    LoginViewModel.countValue = millisUntilFinished
                }

            }.also {
                it.start()
            }
        }
    }

    companion object {
        //倒计时剩余毫秒数   -1 表示没有进行中的倒计时
        var countValue: Long = -1
            set(value) {
                // A stored 0 is turned into -1, so a timer that reaches zero also counts as having
                // no countdown running.
                if (value == 0L) {
                    field = -1
                } else {
                    field = value
                }
            }
    }

    //发送验证码
    fun sendVerCodeWithType(onSuccess: () -> Unit, onError: (ErrorMessage?) -> Unit, reqType: String = "100006") {
        // On success the 60000 ms countdown starts and the resend wait is 60 seconds; on failure
        // the countdown is stopped so sending is allowed again.
        apiCall(
            call = { RequestSendVerCodeBean(phone.value, reqType).let { repoRepository.sendVerCode(it) } },
            onError = {
                stopSignInCountdown()
                onError(it)
            },
            onSuccess = {
                showToast("短信验证码发送成功", CustomToast.SUCCESS)
                startSignInCountdown(60000)
                onSuccess()
            }
        )
    }

    // 登录
    fun login(activity: Activity) {
        apiCall(
            call = {
                RequestLoginBean().apply {
                    // The request sends the phone number as the username and the SMS code from
                    // code as the password; pwd is not sent.
                    username = phone.value
                    password = code.value
                }.let {
                    repoRepository.login(it)
                }
            },
            onError = {},
            onSuccess = {
                //登录成功   保存数据
                AppConfig.accessToken = it?.access_token ?: ""
                //保存token
                SpHelper.saveValue("token", AppConfig.accessToken)
                //保存    socope
                SpHelper.saveValue("socope", it?.scope ?: "")
                //保存手机号
                SpHelper.saveValue("user_phone", phone.value ?: "")
                //保存refresh_token
                SpHelper.saveValue("refresh_token", it?.refresh_token ?: "")
                //请求用户数据
                fetch(activity)
            }
        )
    }

    //刷新token
    fun refreshToken(activity: Activity) {
        // Runs without a toast and uses the refresh_token and socope values saved by the last
        // login; any failure sends the user back to LoginActivity.
        apiCall(
            isToast = false,
            call = {
                val refreshToken = SpHelper.getString("refresh_token")
                val socope = SpHelper.getString("socope")
                RefreshTokenRequest(refreshToken, socope).let { repoRepository.refreshToken(it) }
            },
            onError = {
                activity.startActivity<LoginActivity>()
                activity.finish()
            },
            onSuccess = {
                //刷新成功   保存数据
                AppConfig.accessToken = it?.access_token ?: ""
                //保存token
                SpHelper.saveValue("token", AppConfig.accessToken)
                //保存    socope
                SpHelper.saveValue("socope", it?.scope ?: "")
                //保存手机号
                SpHelper.saveValue("user_phone", phone.value ?: "")
                //保存refresh_token
                SpHelper.saveValue("refresh_token", it?.refresh_token ?: "")
                //请求用户数据
                fetch(activity)
            }
        )
    }


    //获取个人信息
    fun fetch(activity: Activity) {
        // Only a "401" error code keeps the user out, showing a toast and reopening login; any
        // other error still opens MainCoreActivity.
        apiCall(
            isToast = false,
            call = {
                //登录成功之后调用接口   获取用户信息
                repoRepository.fetch()
            },
            onError = {
                if ("401" == it?.code) {
                    showToast("服务商状态异常\n请联系客服")
                    activity.startActivity<LoginActivity>()
                    activity.finish()
                } else {
                    activity.startActivity<MainCoreActivity>()
                    activity.finish()
                }
            },
            onSuccess = {
                val baseUser = it?.baseUser
                if (baseUser != null) {
                    //如果获取个人信息成功   保存关键数据
                    SpHelper.saveValue("login_role", baseUser.role ?: "")
                    // Role and org level are kept for later screens, and an empty string is stored
                    // when the server leaves them null.
                    SpHelper.saveValue("login_orgLv", baseUser.orgLvl ?: "")
                    CrashReport.setUserId(baseUser.userId) //bugly异常日志记录使用user_id
                    activity.startActivity<MainCoreActivity>()
                    activity.finish()

                } else {
                    // A successful reply without baseUser is handled like a failed login and
                    // returns to LoginActivity.
                    activity.startActivity<LoginActivity>()
                    activity.finish()
                }
            }
        )


    }

    // 获取最新版本号
    fun updateVersion(onSuccess: (VersionBean?) -> Unit, onError: () -> Unit) {
        // The channel is read from the installed package and mapped to a channel id; for example,
        // "oppo" gives "4", and an unknown or missing channel gives "0".
        apiCall(call = {
            //根据渠道号判断请求接口所需要传递的值
            val markedChannelValue = WalleChannelReader.getChannel(UenApp.application)
            KLog.w(TAG, "当前渠道信息：$markedChannelValue")
            val channelId = when (markedChannelValue) {
                "huawei" -> "1"
                "xiaomi" -> "3"
                "yingyongbao" -> "2"
                "oppo" -> "4"
                "vivo" -> "5"
                else -> "0"
            }
            repoRepository.updateVersion(VersionRequest(AppConfig.clientVersion, channelId, "2"))
        }, onError = {
            onError()
        }, onSuccess = {
            onSuccess(it)
        })
    }

}
