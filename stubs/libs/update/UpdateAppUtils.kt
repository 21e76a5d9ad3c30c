// Stand-in for the UpdateAppUtils library (packages update, model, listener, extension), not served by any registry:
// only the members this app calls.
package update

import android.app.Application
import android.content.Intent
import listener.Md5CheckResultListener
import listener.UpdateCancelListener
import model.UiConfig
import model.UpdateConfig

/**
 * Collects an update offer and shows it: update() opens UpdateAppActivity (declared in the app's manifest), which shows
 * the dialog, downloads the APK, checks it and starts its installation.
 */
object UpdateAppUtils {
    internal var url = ""
    internal var title: CharSequence = ""
    internal var content: CharSequence = ""
    internal var config = UpdateConfig()
    internal var ui = UiConfig()
    internal var cancelListener: UpdateCancelListener? = null
    internal var md5Listener: Md5CheckResultListener? = null

    @JvmStatic
    fun getInstance() = this

    fun apkUrl(apkUrl: String) = apply { url = apkUrl }

    fun updateTitle(title: CharSequence) = apply { this.title = title }

    fun updateContent(content: CharSequence) = apply { this.content = content }

    fun updateConfig(config: UpdateConfig) = apply { this.config = config }

    fun uiConfig(uiConfig: UiConfig) = apply { ui = uiConfig }

    fun setUpdateCancelListener(listener: UpdateCancelListener) = apply { cancelListener = listener }

    fun setMd5CheckResultListener(listener: Md5CheckResultListener) = apply { md5Listener = listener }

    /** Shows the update dialog. */
    fun update() {
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
        app.startActivity(Intent(app, UpdateAppActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Drops the listeners (they usually hold an activity). */
    @JvmStatic
    fun clearListener() {
        cancelListener = null
        md5Listener = null
    }
}
