/*
 * Holds an uploaded image's url and path, both of which may be null.
 */
package com.xs.wfm.bean

data class UploadImageBean(
    val url: String?,
    val path: String?
)
