/*
 * Shows a fixed toast for any Throwable it receives and ignores the error itself.
 */
package com.xs.wfm.ui.agent.company

import com.xs.template.ext.showToast
import io.reactivex.functions.Consumer

internal object UploadPictureErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) = showToast("压缩图片失败")
}
