/*
 * Top-level helpers that run suspend blocks in coroutines and log any Exception instead of passing
 * it on, optionally wrapping the work in the loading dialog. apiCall builds on asyncRequest: the
 * call runs on IO, an exception becomes an error response, and the result goes to onSuccess or
 * onError on the main thread. An error code of 401 posts "forced_offline" on EventBus. The other
 * helpers load images with Picasso and read login state and user details from AppConfig, refilling
 * blank values from SpHelper.
 */
package com.xs.template.ext

import android.widget.ImageView

import com.squareup.picasso.Picasso
import com.tencent.bugly.crashreport.CrashReport
import com.xs.template.UenApp
import com.xs.template.bean.CommonResponse
import com.xs.template.bean.CommonResponseV1
import com.xs.template.bean.ErrorMessage
import com.xs.template.config.AppConfig
import com.xs.template.net.error.ExceptionEngine
import com.xs.template.utils.KLog
import com.xs.template.utils.SpHelper
import com.xs.template.widget.CustomToast

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 * A SupervisorJob lets one failed child fail without cancelling the other coroutines in uiScope.
 */
val uiJob: CompletableJob = SupervisorJob()
val uiScope = CoroutineScope(Dispatchers.Main + uiJob)


/**
 * GlobalScope.launch without a dispatcher runs on Dispatchers.Default, so the dialog calls come
 * from that pool and only block runs on IO. dismissLoadingDialog is reached whether or not block
 * throws an Exception.
 */
fun asyncRequest(loading: Boolean = true, block: suspend () -> Unit) {
    if (loading) {
        GlobalScope.launch {
            showLoadingDialog()
            try {
                withContext(Dispatchers.IO) { block() }
            } catch (e: Exception) {
                KLog.e("HttpError", e.toString())
            }
            dismissLoadingDialog()
        }
    } else {
        asyncRequestWithOutLoading(block)
    }
}


/**
 * No dialog. Exceptions are logged under "HttpError" and swallowed.
 */
fun asyncRequestWithOutLoading(block: suspend () -> Unit) {
    GlobalScope.launch(Dispatchers.IO) {
        try {
            block()
        } catch (e: Exception) {
            KLog.e("HttpError", e.toString())
        }
    }
}

fun asyncWithLoading(block: suspend () -> Unit) {
    // Here block itself runs on the main thread, between showing and dismissing the dialog.
    uiScope.launch(Dispatchers.Main) {
        showLoadingDialog()
        try {
            block()
        } catch (e: Exception) {
            KLog.e("HttpError", e.toString())
        }
        dismissLoadingDialog()
    }
}

/**
 * 开始异步线程：子线程
 *
 */
fun doInBackground(task: () -> Unit) {
    // task is not suspending and runs on the IO pool.
    GlobalScope.launch(Dispatchers.IO) {
        try {
            task()
        } catch (e: Exception) {
            KLog.e("doInBackground", e.toString())
        }
    }
}

fun doInUiScope(block: suspend () -> Unit) {
    // block is not wrapped in try/catch, so its exceptions leave the coroutine. The SupervisorJob
    // keeps uiScope's other children running.
    uiScope.launch {
        block()
    }
}

fun <T> apiCall(
    loading: Boolean = true,
    isToast: Boolean = true,
    call: suspend () -> CommonResponseV1<T>?,
    onError: ((errorMessage: ErrorMessage) -> Unit)? = null,
    onSuccess: (T) -> Unit
) {
    asyncRequest(loading) {
        // Because exceptions become a response, the main-thread step always runs. For example, an
        // error mapped to 401 posts "forced_offline" and yields data null with code 401. That
        // suppresses the toast, but onError still receives ErrorMessage("401", msg).
        val response =
            try {
                call()
            } catch (e: Exception) {
                KLog.e("apiCall", e.message.toString())
                val error = ExceptionEngine.handleException(e)
                if (error.code == 401) {
                    //退出登录
                    EventBus.getDefault().post("forced_offline")
                }
                CommonResponseV1<T>(null, error.code, error.msg.toString())
            }

        withContext(Dispatchers.Main) {
            // Takes one entry from UenApp.urlQueue per response, success or failure, and uses it
            // only in the failure report and log; it is null when the queue is empty.
            val url = UenApp.getUrlQueue().poll()
            if (response?.isSuccess() == true) {
                onSuccess(response.data)
            } else {
                CrashReport.postCatchedException(Throwable("${response?.code} $url"))
                KLog.e("error: ${response?.message} ${response?.code} $url")
                if (response?.code != 401 && isToast) {
                    showToast(
                        response?.message.toString(),
                        CustomToast.INFO
                    )
                }
                // The code is passed as a string, which becomes "null" when response itself is
                // null.
                onError?.invoke(ErrorMessage(response?.code.toString(), response?.message))
            }
        }
    }
}

/**
 * Repeats apiCall's exception branch (log, map, post "forced_offline" on 401) for callers that
 * catch on their own.
 */
fun errorHandler(e: Exception) {

    KLog.e("apiCall", e.message.toString())
    val error = ExceptionEngine.handleException(e)
    if (error.code == 401) {
        EventBus.getDefault().post("forced_offline")
    }
    CommonResponse<Any>(null, null, ErrorMessage(error.code.toString(), error.message.toString()), null)
}

fun ImageView.showImage(drawableRes: Int) {
    Picasso.get().load(drawableRes).into(this)
}


fun ImageView.showAdvertisingImg(tag: String, url: String?) {
    // The url is logged before the check. A null or empty url leaves the view's current image
    // untouched.
    KLog.e(tag, "path = $url")
    if (url.isNullOrEmpty()) {
        return
    }
    Picasso.get().load(url).into(this)
}

fun isLogin(): Boolean {
    // Logged in means the stored access token has at least one non-whitespace character.
    return AppConfig.getAccessToken().isNotBlank()
}

fun getUserName(): String {
    // Fills the name from preferences only when it is blank. A blank stored value makes every call
    // read preferences again.
    if (AppConfig.getUserName().isBlank()) {
        AppConfig.setUserName(SpHelper.getString("user_name", ""))
    }
    return AppConfig.getUserName()
}

fun getUserPhone(): String {
    if (AppConfig.getUserPhone().isBlank()) {
        AppConfig.setUserPhone(SpHelper.getString("user_phone", ""))
    }
    return AppConfig.getUserPhone()
}

/**
 * 默认主线程
 */
fun doInUIThread(task: () -> Unit) {
    // Runs on the main thread through GlobalScope, so it is not tied to uiJob.
    GlobalScope.launch(Dispatchers.Main) {
        task()
    }
}
