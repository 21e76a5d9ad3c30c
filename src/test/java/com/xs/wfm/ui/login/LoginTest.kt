/*
 * Tests SMS login and the start-up route. LoginActivity formats the phone, requests a code from
 * BackendStub, runs a 60-second countdown and signs in to MainCoreActivity, storing the token,
 * phone and role in SpHelper. The field getters look their view up on the current login each time
 * they are read, so they follow whichever activity a test assigns. restart launches SplashActivity
 * as the launcher does and returns the screen it forwards to. The last test breaks a stored login
 * in two ways and expects the login screen both times.
 */
package com.xs.wfm.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.xs.template.utils.SpHelper
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.base.H5UrlRouter
import com.xs.wfm.base.UrlEnum
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.ui.SplashActivity
import com.xs.wfm.ui.main.MainCoreActivity
import com.xs.wfm.webview.WfmWebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** SMS login on the login screen, and the automatic login of the start when it cannot go through. */
class LoginTest : AppTest() {
    private val phone = BackendStub.PROVIDER_PHONE
    /**
     * Each test must assign this before touching the getters below, otherwise the lateinit access
     * throws.
     */
    private lateinit var login: Activity
    private val phoneField get() = login.findViewById<EditText>(R.id.et_phone_login)
    private val codeField get() = login.findViewById<EditText>(R.id.et_code_login)
    private val getCode get() = login.findViewById<TextView>(R.id.tv_get_code)
    private val loginButton get() = login.findViewById<View>(R.id.tv_login)

    @Before
    fun reset() {
        AppHost.closeLeftovers()
    }

    /**
     * Counts in whole seconds, which suits the one-second countdown steps.
     */
    private fun later(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Waits for the screen the activity opens. */
    private fun next(from: Activity): Activity {
        var next: Activity? = null
        // Polls AppHost.follow until it yields a screen, so `next!!` is set once waitUntil
        // returns.
        AppHost.waitUntil { AppHost.follow(from)?.also { next = it } != null }
        return next!!
    }

    @Test
    fun anSmsCodeSignsInAndOpensTheMainTabs() {
        login = AppHost.launch(LoginActivity::class.java)
        phoneField.setText(phone)
        // The field shows the number in groups of 3, 4 and 4 digits. The stored phone compared
        // below has no spaces.
        assertEquals("138 0000 0001", phoneField.text.toString())
        assertFalse(loginButton.isEnabled)
        getCode.performClick()
        AppHost.waitUntil { ShadowToast.getTextOfLatestToast() == "短信验证码发送成功" }
        later(1)
        // One second into the 60-second countdown, the label reads 59 and the button stays
        // disabled until it ends.
        assertEquals("59 s", getCode.text.toString())
        assertFalse(getCode.isEnabled)
        // Reads the code the stub actually sent to this phone.
        codeField.setText(BackendStub.lastCode(phone, "100006"))
        assertTrue(loginButton.isEnabled)
        loginButton.performClick()
        assertTrue(next(login) is MainCoreActivity)
        assertTrue(login.isFinishing)
        // The token saved locally must be a live session in the stub that maps to this phone.
        assertEquals(phone, BackendStub.state.sessions[SpHelper.getString("token")])
        assertEquals(phone, SpHelper.getString("user_phone"))
        assertEquals("0", SpHelper.getString("login_role"))
        // a login screen opened again while the countdown runs takes it over and ends it too
        val again = AppHost.launch(LoginActivity::class.java).findViewById<TextView>(R.id.tv_get_code)
        // 59 more seconds finish the countdown counted from the send, and both screens' buttons
        // return to their idle label.
        later(59)
        assertEquals("获取验证码", getCode.text.toString())
        assertTrue(getCode.isEnabled)
        assertEquals("获取验证码", again.text.toString())
        assertTrue(again.isEnabled)
    }

    @Test
    fun blankFieldsABadPhoneOrAWrongCodeDoNotSignIn() {
        login = AppHost.launch(LoginActivity::class.java)
        phoneField.setText("1380000")
        assertFalse(loginButton.isEnabled)
        // The seven-digit number makes the get-code tap send nothing, though the login button
        // enables once both fields have text.
        getCode.performClick()
        codeField.setText("123456")
        assertTrue(loginButton.isEnabled)
        loginButton.performClick()
        AppHost.settle(300)
        // The empty outbox and the missing follow-up screen show the bad phone was stopped before
        // any call.
        assertTrue(BackendStub.outbox.isEmpty())
        assertNull(AppHost.follow(login))

        phoneField.setText(phone)
        // The second lets the formatting of the new text settle before the tap.
        later(1)
        loginButton.performClick()
        AppHost.waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误或已失效" }
        assertNull(AppHost.follow(login))
        // A refused code leaves no token behind.
        assertEquals("", SpHelper.getString("token"))
        codeField.setText("")
        // Emptying the code field turns the button off again.
        assertFalse(loginButton.isEnabled)
    }

    @Test
    fun theAgreementLinksOpenTheirPages() {
        login = AppHost.launch(LoginActivity::class.java)
        // Each Triple pairs a link view with the page it must open and a title that must appear
        // there.
        for ((link, page, title) in listOf(
            Triple(R.id.tv_userInfo_to_1, UrlEnum.USER_AGREEMENT, "用户协议"),
            Triple(R.id.tv_userInfo_to_2, UrlEnum.PRIVACY_POLICY, "隐私政策")
        )) {
            login.findViewById<View>(link).performClick()
            val web = AppHost.follow(login)!!
            assertTrue(web is WfmWebviewActivity)
            // The web screen receives the page's address from H5UrlRouter as its "url" extra.
            assertEquals(H5UrlRouter.url(page), web.intent.getStringExtra("url"))
            assertTrue(title in AppHost.visibleTexts(web))
        }
    }

    /** With consent given at an earlier launch and a stored login, the app is launched from the launcher. */
    private fun restart(): Activity {
        // An ACTION_MAIN intent with CATEGORY_LAUNCHER, as the home screen sends it.
        val splash = AppHost.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        return next(splash).also { assertTrue(splash.isFinishing) }
    }

    @Test
    fun aFrozenProviderOrARefusedRefreshStartsOnTheLoginScreen() {
        // Stores false, the same value SessionTest stores as consent given at the first launch.
        SpHelper.saveValue("privacy_agreement", false)
        AppHost.signIn()
        // Freezes the org that the signed-in account belongs to, in the stub.
        BackendStub.edit { org(account(phone)!!.org)!!.frozen = true }
        // With a frozen org, the splash screen drops the stored login and explains why in a toast.
        assertTrue(restart() is LoginActivity)
        assertEquals("服务商状态异常\n请联系客服", ShadowToast.getTextOfLatestToast())

        BackendStub.reset() // the server forgets every token: the stored refresh token is refused
        // Clears earlier toasts, so the null below proves the refused refresh shows none.
        ShadowToast.reset()
        assertTrue(restart() is LoginActivity)
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
