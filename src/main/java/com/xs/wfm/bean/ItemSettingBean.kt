/*
 * Immutable settings-row value in which only settingTitle is required; by default the image and
 * padding flags are on and content stays hidden.
 */
package com.xs.wfm.bean

data class ItemSettingBean(
    val settingTitle: String,
    val isTitleCenter: Boolean = false,
    val content: String = "",
    val isShowImg: Boolean = true,
    val isShowContent: Boolean = false,
    val isShowPadding12Dp: Boolean = true
)
