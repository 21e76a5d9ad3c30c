/*
 * Drives the update check that SplashActivity runs against BackendStub. reset closes leftover
 * screens and stores an APK body on the server as wfm-1.1.0.apk. offer sets the version state,
 * launches from the launcher and waits until the splash opens UpdateAppActivity. signatures sets
 * the certificates the shadow package manager reports for the installed app and for the saved
 * download, and whether they match decides if the download is installed or dropped. later moves
 * the main looper's clock on, so posted steps run.
 */
package com.xs.wfm.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.stub.StoredFile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import update.UpdateAppActivity
import java.io.File
import java.time.Duration

/** The update check at the start: the offer dialog, putting it off, the download and its signature check. */
class SplashUpdateTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val apk = "the new version".toByteArray()
    /** Where the app saves the download (getExternalFilesDir("apk")/wfm_<version>, ".apk" added by the library). */
    private val saved get() = File(app.getExternalFilesDir("apk"), "wfm_1.1.0.apk")

    @Before
    fun reset() {
        AppHost.closeLeftovers()
        // Every test starts with the same bytes on the server, so assertArrayEquals can compare
        // them with the saved file.
        BackendStub.edit { files["wfm-1.1.0.apk"] = StoredFile(apk, "application/vnd.android.package-archive") }
    }

    /** The installed app and the downloaded APK as the package manager reads their signing certificates. */
    private fun signatures(installed: String, download: String) {
        val pm = shadowOf(app.packageManager)
        // This changes the installed package's info in place, so any later signature lookup for
        // the app's own package reads this value.
        pm.getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature(installed))
        pm.setPackageArchiveInfo(saved.path, PackageInfo().apply { signatures = arrayOf(Signature(download)) })
    }

    /** Sets the stand-in's offer, launches the app from the launcher and answers the splash and the dialog it opens. */
    private fun offer(state: String): Pair<Activity, Activity> {
        BackendStub.setVersion(state)
        val splash = AppHost.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        var dialog: Activity? = null
        // follow gives the activity the splash started, or null until there is one. also keeps it
        // in dialog, so the wait ends with the found screen at hand.
        AppHost.waitUntil { AppHost.follow(splash)?.also { dialog = it } != null }
        assertTrue(dialog is UpdateAppActivity)
        return splash to dialog!!
    }

    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun anOptionalUpdatePutOffLetsTheStartGoOn() {
        val (splash, dialog) = offer("0")
        assertEquals(listOf("发现新版本V1.1.0", "1. 优化首页数据展示\n2. 修复已知问题", "以后再说", "立即体验"), AppHost.visibleTexts(dialog))
        dialog.findViewById<View>(R.id.btn_update_cancel).performClick()
        assertTrue(dialog.isFinishing)
        // Half a second of looper time lets the splash go on to the next dialog once the offer has
        // closed.
        later(500)
        assertNotNull(AppHost.dialogs().single().findViewById<View>(R.id.btn_yes)) // the privacy consent follows
        assertFalse(splash.isFinishing)
    }

    @Test
    fun aForcedUpdateCannotBePutOffAndInstallsTheCheckedDownload() {
        signatures("0a0b0c", "0a0b0c")
        val (splash, dialog) = offer("1")
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btn_update_cancel).visibility)
        // With state "1" the back key is ignored, and the dialog stays open just as the splash
        // does.
        dialog.onBackPressed()
        assertFalse(dialog.isFinishing)
        dialog.findViewById<View>(R.id.btn_update_sure).performClick()
        var install: Intent? = null
        // The install shows up as the next activity the application starts, so the wait also
        // covers the whole download.
        AppHost.waitUntil { shadowOf(app).nextStartedActivity?.also { install = it } != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertArrayEquals(apk, saved.readBytes())
        assertFalse(dialog.isFinishing)
        assertFalse(splash.isFinishing)
    }

    @Test
    fun aDownloadSignedByAnotherKeyIsDroppedAndTheAppCloses() {
        // The installed app and the download have different certificates. The test expects the
        // saved file to be deleted, a toast to be shown, the dialog and the splash to finish, and
        // no dialog to be left.
        signatures("0a0b0c", "0d0e0f")
        val (splash, dialog) = offer("0")
        dialog.findViewById<View>(R.id.btn_update_sure).performClick()
        AppHost.waitUntil { dialog.isFinishing }
        later(500)
        assertEquals("下载文件签名不一致", ShadowToast.getTextOfLatestToast())
        assertTrue(splash.isFinishing)
        assertFalse(saved.exists())
        assertTrue(AppHost.dialogs().isEmpty())
    }
}
