/*
 * Uploads the image held in CameraResult through XsApiRepository. uploadImage sends its bytes as a
 * multipart part; uploadImageV2 sends its base64 text. Both go through apiCall, but only
 * uploadImageV2 reports back, calling its callback once whether the upload succeeds or fails.
 */
package com.xs.wfm.ui.common

import androidx.lifecycle.ViewModel
import com.talnevel.camera.CameraResult
import com.xs.template.ext.apiCall
import com.xs.template.utils.KLog
import com.xs.wfm.bean.UploadImageRequest
import com.xs.wfm.net.XsApiRepository
import okhttp3.MediaType
import okhttp3.RequestBody

class ImageViewModel : ViewModel() {

    private val repoRepository = XsApiRepository()

    fun uploadImage() {
        val parts = HashMap<String, RequestBody>()
        parts.put(
            parseMapKey("fileUpload", "test.jpg"),
            RequestBody.create(MediaType.parse("multipart/form-data"), CameraResult.bytes)
        )
        apiCall(
            call = {
                repoRepository.uploadImage(
                    parts
                )
            },
            onSuccess = {
                KLog.d("uploadImage success $it")
            })
    }

    // 构造 multipart 表单字段名，附带文件名
    fun parseMapKey(key: String, fileName: String): String {
        // For ("fileUpload", "test.jpg") this returns fileUpload"; filename="test.jpg. Once
        // wrapped in a form-data name="…" header, that closes the name and adds a filename
        // parameter.
        return "$key\"; filename=\"$fileName"
    }

    /**
     * On failure the callback gets an empty string. On success it gets url and path joined with no
     * separator.
     */
    fun uploadImageV2(onSuccess: (url: String) -> Unit) {
        apiCall(
            call = {
                UploadImageRequest(
                    CameraResult.base64,
                    "store.jpg"
                ).let {
                    repoRepository.uploadImageV2(it)
                }
            },
            onError = {
                onSuccess.invoke("")
            },
            onSuccess = {
                onSuccess.invoke("${it?.url}${it?.path}")
            })
    }

}
