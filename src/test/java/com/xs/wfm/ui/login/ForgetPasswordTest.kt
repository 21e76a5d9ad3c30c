/*
 * Drives the forgotten-password flow through Robolectric. The login screen's link opens the first
 * screen, which asks BackendStub for an SMS code, checks it and starts the second screen. The
 * second screen sends two matching passwords and the stub stores them on the account. Every step
 * follows one pattern: act on a view, then advance the main looper or poll with AppHost.waitUntil
 * until a toast, a new screen or a visibility change shows the result. The refusal test checks
 * local validation first, then a wrong code. It then launches the second screen directly with the
 * extras the first screen would pass.
 */
package com.xs.wfm.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.ui.login.forget.ForgetPasswordActivity
import com.xs.wfm.ui.login.forget.ForgetPasswordV2Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The forgotten login password: an SMS code checked on the first screen, the new password set on the second. */
class ForgetPasswordTest : AppTest() {
    private val phone = BackendStub.PROVIDER_PHONE

    @Before
    fun reset() {
        // Runs before each test, so screens left open by an earlier test are not picked up by
        // AppHost.follow here.
        AppHost.closeLeftovers()
    }

    /**
     * Advances the main looper's clock by ms and runs every task posted or delayed into that
     * window, so countdown ticks happen without real waiting.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The first screen, reached from the login screen's link. */
    private fun firstStep(): Activity {
        val login = AppHost.launch(LoginActivity::class.java)
        login.findViewById<View>(R.id.tvForgetPassword).performClick()
        // The `!!` fails the test when the link started nothing, and the `also` checks which
        // screen it was.
        return AppHost.follow(login)!!.also { assertTrue(it is ForgetPasswordActivity) }
    }

    private fun typePasswords(screen: Activity, first: String, second: String) {
        screen.findViewById<EditText>(R.id.etNewPassword).setText(first)
        screen.findViewById<EditText>(R.id.etNewPasswordTwo).setText(second)
        // Lets a second pass after the text changes, so whatever they posted runs before the
        // confirm tap.
        later(1000)
        screen.findViewById<View>(R.id.tv_sure).performClick()
    }

    @Test
    fun aNewPasswordIsSetWithAnSmsCode() {
        val first = firstStep()
        first.findViewById<EditText>(R.id.etPhone).setText(phone)
        val getCode = first.findViewById<TextView>(R.id.tvRecviedCode)
        getCode.performClick()
        AppHost.waitUntil { ShadowToast.getTextOfLatestToast() == "验证码发送成功" }
        // One second after the send, the countdown started at 60 reads 59.
        later(1000)
        assertEquals("59 s重新获取", getCode.text.toString())
        // Reads the code the stub sent to this phone, so the test never hard-codes it.
        first.findViewById<EditText>(R.id.etScanCode).setText(BackendStub.lastCode(phone, "100011"))
        first.findViewById<View>(R.id.tv_next).performClick()
        var second: Activity? = null
        // The screen is captured in a var because the waitUntil lambda must return a Boolean.
        AppHost.waitUntil { AppHost.follow(first)?.also { second = it } != null }
        assertTrue(second is ForgetPasswordV2Activity)
        // The first screen finishes when it starts the second, so Back does not return to the code
        // step.
        assertTrue(first.isFinishing)

        typePasswords(second!!, "Abc12345", "Abc12345")
        // On success, the result panel replaces the password form, and the stub's account holds
        // the new password.
        AppHost.waitUntil { second!!.findViewById<View>(R.id.linSuccess).visibility == View.VISIBLE }
        assertEquals(View.GONE, second!!.findViewById<View>(R.id.linPassword).visibility)
        assertEquals("Abc12345", BackendStub.state.account(phone)!!.password)
        second!!.findViewById<View>(R.id.tvSuccess).performClick()
        assertTrue(second!!.isFinishing)
    }

    @Test
    fun aWrongCodeMismatchedOrWeakPasswordsAreRefused() {
        val first = firstStep()
        val next = first.findViewById<View>(R.id.tv_next)
        // The seven-digit number is too short to be a phone, and with the code still blank the
        // button stays off.
        first.findViewById<EditText>(R.id.etPhone).setText("1380000")
        assertFalse(next.isEnabled)
        first.findViewById<View>(R.id.tvRecviedCode).performClick()
        first.findViewById<EditText>(R.id.etScanCode).setText("000000")
        // The button only needs both fields filled, yet the get-code tap above sent nothing for
        // the bad number, as the empty outbox shows.
        assertTrue(next.isEnabled)
        AppHost.settle(300)
        assertTrue(BackendStub.outbox.isEmpty())
        first.findViewById<EditText>(R.id.etPhone).setText(phone)
        next.performClick()
        // A valid phone with a code the stub never sent is refused by the server, and no screen is
        // started.
        AppHost.waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误或已失效" }
        assertNull(AppHost.follow(first))

        // The second screen as the first one starts it (the checks below come before any call).
        val intent = Intent(RuntimeEnvironment.getApplication(), ForgetPasswordV2Activity::class.java)
            .putExtra("code", "123456").putExtra("phone", phone)
        // Started with the same "code" and "phone" extras the first screen passes.
        val second = AppHost.launch(ForgetPasswordV2Activity::class.java, intent)
        typePasswords(second, "Abc12345", "Abc12346")
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast())
        typePasswords(second, "12345678", "12345678")
        // Eight digits hold only one kind of character where three kinds are required, so this
        // pair is refused locally too.
        assertEquals("密码8-20位，字母数字和符号3种组合", ShadowToast.getTextOfLatestToast())
        AppHost.settle(300)
        // Neither refused pair reached the stub: the stored password is unchanged and the form is
        // still shown.
        assertEquals("Wfm@2024", BackendStub.state.account(phone)!!.password)
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.linPassword).visibility)
    }
}
