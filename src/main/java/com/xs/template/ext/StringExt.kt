/*
 * String and input helpers, most paired with a @JvmName form so Java code can call them as static
 * functions. Toasts go through CustomToast with the application, and the phone check is a regex
 * match against the whole string.
 */
package com.xs.template.ext

import android.widget.EditText
import androidx.lifecycle.MutableLiveData
import com.xs.template.UenApp
import com.xs.template.widget.CustomToast

/** Shows msg in a toast of the given CustomToast type; callable from any thread. */
fun showToast(msg: String?, type: Int = CustomToast.INFO) {
    CustomToast.show(UenApp.getApplication(), msg, type)
}

@JvmName("showToastOf")
fun String?.showToast(type: Int = CustomToast.INFO) {
    showToast(this, type)
}

/**
 * Anchored at both ends, so the whole string must be 1 followed by ten digits. Example:
 * 12345678901 passes, while 1234567890 (ten digits) or a number containing spaces fails.
 */
private val PHONE = Regex("^1\\d{10}$")

/** 11 digits starting with 1. */
fun String?.checkPhone(): Boolean = this != null && PHONE.matches(this)

/** Like String?.checkPhone(), but also tells the user when the number is wrong. */
@JvmName("checkPhoneWithToast")
fun checkPhone(phone: String?): Boolean {
    val ok = phone.checkPhone()
    if (!ok) showToast("请输入正确的手机号")
    return ok
}

/** The text with every space removed (inputs formatted by EditFormatUtil). */
fun EditText.takeTextWithOutSpace(): String = text.toString().replace(" ", "")

@JvmName("takeTextWithOutSpaceOf")
fun takeTextWithOutSpace(editText: EditText): String = editText.takeTextWithOutSpace()

/** Null counts as blank. */
fun String?.isBlank(): Boolean = isNullOrBlank()

fun String?.isNotBlank(): Boolean = !isNullOrBlank()

@JvmName("isNotBlankText")
fun isNotBlank(text: String?): Boolean = !text.isNullOrBlank()

/**
 * Reads the LiveData's current value; null counts as blank.
 */
fun MutableLiveData<String>.isBlank(): Boolean = value.isNullOrBlank()

/** Null or empty. */
fun Collection<*>?.isBlank(): Boolean = isNullOrEmpty()

@JvmName("isBlankList")
fun isBlank(list: Collection<*>?): Boolean = list.isNullOrEmpty()

/** True when no value is null or blank. */
fun isNotBlanks(vararg values: String?): Boolean = values.all { !it.isNullOrBlank() }
