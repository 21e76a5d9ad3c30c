/*
 * Small helpers that copy text to the system clipboard and read the stored login role and
 * organisation level from SpHelper to answer role checks.
 */
package com.xs.wfm.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.xs.template.utils.SpHelper

fun Context.clipBoard(str: String) {
    val myClipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The clip label is a fixed value, and only the text is copied.
    val myClip = ClipData.newPlainText("Label", str)
    myClipboard.setPrimaryClip(myClip)
}

/**
 * 判断是否-服务商账户
 */
fun isServiceProviderRole() = SpHelper.getString("login_role") == "0"

/**
 * 判断是否-服务商员工
 */
fun isSalesmanRole() = SpHelper.getString("login_role") == "1"

/**
 * 判断是否-服务商的1级管理
 */
fun isOrgLvl1() = SpHelper.getString("login_orgLv") == "1"
