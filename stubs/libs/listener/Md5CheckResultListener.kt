// Stand-in for the UpdateAppUtils library (packages update, model, listener, extension), not served by any registry:
// only the members this app calls.
package listener

/** Called after a download with whether the APK is signed like the installed app (UpdateConfig.needCheckMd5). */
interface Md5CheckResultListener {
    fun onResult(result: Boolean)
}
