/*
 * Carries image content as a base64 string together with its file name; both are optional.
 */
package com.xs.wfm.bean

data class UploadImageRequest(
    val base64Data: String?,
    val fileName: String?
)
