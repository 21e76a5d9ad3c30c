/*
 * RxJava Consumer of Throwable shared as a single object; it keeps no state between calls.
 */
package com.xs.wfm.ui.agent.small

import com.xs.template.ext.showToast

import io.reactivex.functions.Consumer

/**
 * Any compression error only shows a toast, and the throwable is discarded.
 */
internal object UploadPictureErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable?) {
        showToast("压缩图片失败")
    }

}
