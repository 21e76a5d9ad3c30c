/*
 * Turns anything a network call throws into an ApiException with a numeric code and a Chinese
 * message for the user.
 */
package com.xs.template.net.error

import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import org.json.JSONException
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException
import java.text.ParseException

/**
 * A failed call turned into a code and a message for the user. msg and message are the same
 * text.
 */
class ApiException(val code: Int, val msg: String) : Exception(msg)

/**
 * Maps what a call threw to an ApiException: an HTTP error keeps its status code (e.g. 401);
 * unreadable data, timeouts and other network failures get the codes below.
 */
object ExceptionEngine {
    /**
     * The app's own codes start at 1000, above every HTTP status, so they never collide with a
     * code taken from an HttpException.
     */
    const val UNKNOWN = 1000
    const val PARSE_ERROR = 1001
    const val NETWORK_ERROR = 1002
    const val TIMEOUT_ERROR = 1003

    fun handleException(e: Throwable): ApiException {
        // Branch order matters. Gson's MalformedJsonException and SocketTimeoutException are both
        // IOExceptions, so they must be matched before the general IOException branch.
        return when (e) {
            is HttpException -> ApiException(e.code(), "网络错误(${e.code()})")
            is JsonParseException, is MalformedJsonException, is JSONException, is ParseException ->
                ApiException(PARSE_ERROR, "数据解析错误")
            is SocketTimeoutException -> ApiException(TIMEOUT_ERROR, "网络连接超时，请稍后重试")
            is IOException -> ApiException(NETWORK_ERROR, "网络连接失败，请检查网络")
            else -> ApiException(UNKNOWN, "未知错误")
        }
    }
}
