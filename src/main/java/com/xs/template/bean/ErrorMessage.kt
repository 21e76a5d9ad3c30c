package com.xs.template.bean

/**
 * A failed call as passed to onError: code is the response or mapped error code as text (for
 * example "401"), content the message.
 */
data class ErrorMessage(val code: String?, val content: String?)
