/*
 * Follows SplashActivity from a launcher start through the consent stored under privacy_agreement
 * in SpHelper; a missing key reads as true, and consent writes false. launchFromLauncher starts
 * the splash as the launcher does. answerPrivacy waits for the single dialog, taps one of its
 * buttons and lets the looper run. A login stored by AppHost.signIn makes the splash fetch a new
 * token and open MainCoreActivity. With no active network the splash stays, shows a toast and
 * opens no dialog.
 */
package com.xs.wfm.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import com.xs.template.utils.SpHelper
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.ui.login.LoginActivity
import com.xs.wfm.ui.main.MainCoreActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The start: launcher → version check → privacy consent → login or, with a stored login, the main tabs. */
class StartTest : AppTest() {
    private fun launchFromLauncher(): SplashActivity = AppHost.launch(
        SplashActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    )

    /** Waits for the privacy dialog that follows the version check and taps one of its buttons. */
    private fun answerPrivacy(splash: Activity, button: Int) {
        // The dialog appears only after the version check has answered, so the wait comes before
        // single(), which throws on zero dialogs or several.
        AppHost.waitUntil { AppHost.dialogs().isNotEmpty() }
        AppHost.dialogs().single().findViewById<View>(button).performClick()
        AppHost.idle()
    }

    @Test
    fun firstLaunchAskedForConsentThenOpensLogin() {
        val splash = launchFromLauncher()
        answerPrivacy(splash, R.id.btn_yes)
        assertFalse(SpHelper.getBoolean("privacy_agreement", true))
        assertTrue(AppHost.follow(splash) is LoginActivity)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun decliningConsentClosesTheApp() {
        val splash = launchFromLauncher()
        answerPrivacy(splash, R.id.btn_no)
        assertTrue(splash.isFinishing)
        assertNull(AppHost.follow(splash))
        assertTrue(SpHelper.getBoolean("privacy_agreement", true))
    }

    @Test
    fun aStoredLoginIsRefreshedAndOpensTheMainTabs() {
        SpHelper.saveValue("privacy_agreement", false) // consent given at an earlier launch
        AppHost.signIn()
        val oldToken = SpHelper.getString("token")
        val splash = launchFromLauncher()
        var next: Activity? = null
        AppHost.waitUntil { AppHost.follow(splash)?.also { next = it } != null }
        assertTrue(next is MainCoreActivity)
        assertTrue(SpHelper.getString("token").isNotEmpty())
        // The token must differ from the one signIn stored, which shows the splash fetched a new
        // token and did not reuse the old one.
        assertTrue(SpHelper.getString("token") != oldToken)
    }

    @Test
    fun withoutNetworkTheSplashStaysWithAToast() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With a null active network the splash takes the device to be offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        val splash = launchFromLauncher()
        AppHost.settle(300)
        assertEquals("暂无网络，请连接网络", ShadowToast.getTextOfLatestToast())
        assertFalse(splash.isFinishing)
        assertTrue(AppHost.dialogs().isEmpty())
        assertNull(AppHost.follow(splash))
    }
}
