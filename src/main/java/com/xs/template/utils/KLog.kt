/*
 * Thin wrappers over android.util.Log. Each level has an untagged form that uses DEFAULT_TAG and a
 * tagged form.
 */
package com.xs.template.utils

import android.util.Log

/**
 * Logcat with a default tag; a null message is logged as "null".
 */
object KLog {
    private const val DEFAULT_TAG = "KLog"

    fun d(msg: String?) = d(DEFAULT_TAG, msg)

    fun d(tag: String, msg: String?) {
        // toString here is Kotlin's nullable extension, so a null message becomes the text "null"
        // instead of throwing.
        Log.d(tag, msg.toString())
    }

    fun i(msg: String?) = i(DEFAULT_TAG, msg)

    fun i(tag: String, msg: String?) {
        Log.i(tag, msg.toString())
    }

    fun w(msg: String?) = w(DEFAULT_TAG, msg)

    fun w(tag: String, msg: String?) {
        Log.w(tag, msg.toString())
    }

    fun e(msg: String?) = e(DEFAULT_TAG, msg)

    fun e(tag: String, msg: String?) {
        Log.e(tag, msg.toString())
    }
}
