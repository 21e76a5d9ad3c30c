/*
 * Checks the three ways a signed-in session ends. The first is a 401 from BackendStub on the Mine
 * tab's calls. The second is the logout row in SettingActivity, confirmed in its dialog. The third
 * is two Back presses on the main tabs. The first two must leave LoginActivity as the only screen
 * started, clear the stored token and phone, and keep the consent flag stored. withText searches
 * the view tree so the settings row can be found by its label.
 */
package com.xs.wfm.ui.login

import android.app.Activity
import android.os.Process
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.xs.template.config.AppConfig
import com.xs.template.utils.SpHelper
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.ui.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

/** Leaving a session: forced offline when the server ends it, logout from the settings, exit with Back twice. */
class SessionTest : AppTest() {
    @Before
    fun reset() {
        AppHost.closeLeftovers()
        // The same false value LoginTest stores for consent already given.
        SpHelper.saveValue("privacy_agreement", false) // consent given at the first launch
    }

    /**
     * Searches depth-first and returns the first TextView whose text matches exactly, or null. The
     * lazy sequence stops at the first hit.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(text) }.firstOrNull()
        else -> null
    }

    private fun assertLoggedOut(from: Activity) {
        assertTrue(AppHost.follow(from) is LoginActivity)
        // The second follow must find nothing, so the login screen was the only one started.
        assertNull(AppHost.follow(from))
        assertEquals("", SpHelper.getString("token"))
        assertEquals("", SpHelper.getString("user_phone"))
        // The default is true, so only a stored false passes: logout keeps the consent flag.
        assertFalse(SpHelper.getBoolean("privacy_agreement", true))
    }

    @Test
    fun aCallRefusedWith401EndsOnTheLoginScreenOnce() {
        val main = AppHost.signIn()
        BackendStub.edit { sessions.clear() } // the server ends the session
        ShadowToast.reset()
        main.findViewById<View>(R.id.ll_mine_main).performClick() // the Mine tab makes two calls, both refused
        AppHost.waitUntil { ShadowToast.getTextOfLatestToast() == "请重新登录" }
        AppHost.settle(300)
        // Both refused calls together produce just one toast and one trip to the login screen.
        assertEquals(1, ShadowToast.shownToastCount())
        assertTrue(main.isFinishing)
        // The in-memory token is cleared as well as the stored one.
        assertEquals("", AppConfig.accessToken)
        assertLoggedOut(main)
    }

    @Test
    fun logoutFromTheSettingsClearsTheLogin() {
        val main = AppHost.signIn()
        main.findViewById<View>(R.id.ll_mine_main).performClick()
        main.findViewById<View>(R.id.iv_setting).performClick()
        val settings = AppHost.follow(main)!!
        assertTrue(settings is SettingActivity)
        var row: View? = null
        AppHost.waitUntil { settings.window.decorView.withText("退出登录")?.also { row = it } != null }
        (row!!.parent as View).performClick()
        // The confirm dialog must be the only one open.
        AppHost.dialogs().single().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(settings.isFinishing)
        assertTrue(main.isFinishing)
        assertLoggedOut(settings)
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val main = AppHost.signIn()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        main.dispatchKeyEvent(back)
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        // No clock advance happens between the presses, so the second falls within the two-second
        // window; it finishes the screen, kills the process and clears the token.
        main.dispatchKeyEvent(back)
        assertTrue(main.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertEquals("", AppConfig.accessToken)
    }
}
