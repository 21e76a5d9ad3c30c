/*
 * Immutable pair of two nullable strings, imageType and savePath; equality compares both.
 */
package com.xs.wfm.bean

data class ImageInfo(val imageType: String?, val savePath:String?)
