/*
 * Backs a salesman-management screen. It holds the add-salesman form (phone, code, name), sends a
 * verification code, and runs a 60-second resend countdown whose state is shared through
 * LoginViewModel.countValue. Paged queries for bound and unbound salesmen use a page size of 10
 * and hand results back through caller callbacks. Summary counts go into LiveData. Adding and
 * unbinding report success through a callback. addSalesMan sends code.value, so sendVerCode
 * normally runs first.
 */
package com.xs.wfm.ui.salesman

import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xs.template.ext.apiCall
import com.xs.template.ext.isNotBlanks
import com.xs.template.ext.showToast
import com.xs.template.widget.CustomToast
import com.xs.wfm.bean.AgentBusinessMan
import com.xs.wfm.bean.AgentBusinessManQuery
import com.xs.wfm.bean.ListAgentBusinessMan
import com.xs.wfm.bean.Page
import com.xs.wfm.bean.RequestSendVerCodeBean
import com.xs.wfm.net.XsApiRepository
import com.xs.wfm.ui.login.LoginViewModel

class SalesmanViewModel : ViewModel() {

    private val repoRepository: XsApiRepository = XsApiRepository()

    val phone = MutableLiveData<String>()
    val code = MutableLiveData<String>()
    val name = MutableLiveData<String>()
    val newCount = MutableLiveData<String>()//新增业务员
    val totalCount = MutableLiveData<String>()//当前业务员数
    val unbindCount = MutableLiveData<String>()//解绑业务员

    var countDown = MutableLiveData<Int>()
    var btnEnabled = MutableLiveData<Boolean>()

    var countDownTimeUnit: CountDownTimer? = null //验证码倒计时对象

    /**
     * Counts start as the string "0", so the UI shows zero until querySalesManCollect fills them.
     * The button starts disabled until checkBtn runs.
     */
    init {
        newCount.value=0.toString()
        totalCount.value=0.toString()
        unbindCount.value=0.toString()
        btnEnabled.value = false
    }

    /**
     * Call this after each form field changes, so the button state follows isNotBlanks over phone,
     * code and name.
     */
    fun checkBtn() {
        btnEnabled.value = isNotBlanks(
            phone.value,
            code.value,
            name.value
        )
    }

    /**
     * 获取验证码
     */
    fun sendVerCode() {
        // On failure the timer is stopped and the shared countValue is reset to -1, so a later
        // request can start a new timer. On success a 60 000 ms countdown starts.
        apiCall(call = {
            val verCodeBean = RequestSendVerCodeBean(
                phone.value,
                "100010"
            )
            repoRepository.sendVerCode(verCodeBean)
        }, onError = {

            stopSignInCountdown()
        }, onSuccess = {
            showToast("验证码发送成功", CustomToast.SUCCESS)
            startSignInCountdown(60 * 1000)
        })
    }

    /**
     * 业务人员列表
     */
    fun querySalesMan(page: Int, phone: String = "", onError: () -> Unit = {}, onSuccess: (bean: ListAgentBusinessMan) -> Unit) {
        // The filter sets only the phone (empty by default). The page size is fixed at 10, and
        // both outcomes go to the caller's callbacks.
        apiCall(false, call = {
            val agentBusinessMan = AgentBusinessMan(
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                phone,
                null
            )

            val page = Page(page, 10)
            val agentBusinessManQuery =
                AgentBusinessManQuery(agentBusinessMan, page)
            repoRepository.querySalesMan(agentBusinessManQuery)
        }, onError = {
            onError()
        }, onSuccess = {
           onSuccess(it)
        })
    }

    /**
     * 添加业务员
     */
    fun addSalesMan(onSuccess: () -> Unit) {
        // Sends the current form values as they are. No check is made here, so the caller relies
        // on checkBtn having enabled the button.
        apiCall(call = {
            val agentBusinessMan = AgentBusinessMan(
                null,
                null,
                null,
                name.value,
                null,
                null,
                null,
                phone.value,
                code.value
            )
            repoRepository.addSalesMan(agentBusinessMan)
        }, onSuccess = {
            onSuccess()
        })
    }

    /**
     * 业务员统计
     */
    fun querySalesManCollect() {
        // The safe calls mean a null response sets all three counts to null.
        apiCall(call = {

            repoRepository.querySalesManCollect()
        }, onSuccess = {
            newCount.value = it?.todayAddNum
            totalCount.value = it?.totalNum
            unbindCount.value = it?.unbindNum
        })
    }

    /**
     * 解绑业务员
     */
    fun unbindSalesMan(
        data: AgentBusinessMan,
        onSuccess: () -> Unit
    ) {
        apiCall(call = {

            repoRepository.unbindSalesMan(data)
        }, onSuccess = {
            onSuccess()
        })
    }
    /**
     * 获取已解绑业务员
     */
    fun queryUnbindSalesMan(
        page: Int,
        phone: String = "",
        onError: () -> Unit = {},
        onSuccess: (bean: ListAgentBusinessMan) -> Unit
    ) {
        apiCall(
            false,
            call = {
                val agentBusinessMan = AgentBusinessMan(null, null, null, phone, null, null, null, phone, null,)
                val page = Page(page, 10)
                val agentBusinessManQuery =
                    AgentBusinessManQuery(agentBusinessMan, page)
                repoRepository.queryUnbindSalesMan(agentBusinessManQuery)
            },
            onError = {
                onError()
            },
            onSuccess = {
                onSuccess(it)
            })
    }

    /**
     * Cancels any running timer, shows 0, and sets the shared countValue to -1. That value is what
     * lets startSignInCountdown create a new timer.
     */
    fun stopSignInCountdown() {
        countDownTimeUnit?.cancel()
        countDown.value = 0
        LoginViewModel.countValue = -1
    }

    private fun startSignInCountdown(time: Long) {
        // A timer is created only when no countdown is recorded as running. Otherwise nothing
        // starts and countDown is left unchanged.
        if (LoginViewModel.countValue == -1L) {
            countDownTimeUnit =
                object : CountDownTimer(time, 1000) { //两个参数，总毫秒。一个是间隔
                    //倒计时过程回调
                    override fun onTick(millisUntilFinished: Long) {
                        // Whole seconds left, truncated: for example, 59 500 ms posts 59.
                        // postValue is used rather than setting the value directly.
                        countDown.postValue((millisUntilFinished / 1000).toInt())
                        // Stores the remaining milliseconds in the shared static, which marks a
                        // countdown as active for the guard above.
                        LoginViewModel.countValue = millisUntilFinished
                    }

                    //倒计时完成回调
                    override fun onFinish() {
                        // Clears the display and marks no countdown as running, so the next
                        // sendVerCode success can start a timer.
                        countDown.postValue(0)
                        LoginViewModel.countValue = -1
                    }
                }.apply {
                    start()//开始计时
                }
        }
    }

}
