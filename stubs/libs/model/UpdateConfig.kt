// Stand-in for the UpdateAppUtils library (packages update, model, listener, extension), not served by any registry:
// only the members this app calls.
package model

data class UpdateConfig(
    /** A forced update has no cancel button and cannot be left with Back. */
    var force: Boolean = false,
    /** Compare the MD5 of the downloaded APK's signing certificate with the installed app's before installing. */
    var needCheckMd5: Boolean = false,
    /** Show the download progress in a notification. */
    var showNotification: Boolean = true,
    /** Small icon of that notification (0: the app icon). */
    var notifyImgRes: Int = 0,
    /** Folder the APK is saved in. */
    var apkSavePath: String = "",
    /** File name of the APK (".apk" is added when missing). */
    var apkSaveName: String = ""
)
