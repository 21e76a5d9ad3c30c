/*
 * Holds nullable file type and photos strings; shopId defaults to null, so callers may leave it
 * out.
 */
package com.xs.wfm.bean

data class RecognizePicRequest(val fileType: String?, val photos: String?, val shopId: String? = null)
