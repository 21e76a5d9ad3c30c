/*
 * Robolectric tests check which settings rows appear for each trade password state and user role.
 * They also drive the login password change and the set, forget and change flows of the withdrawal
 * password against the backend stub. settings() signs in, opens Mine and its settings button, and
 * waits until rows() finds at least one row. The withdrawal flows go through smsStep() for the SMS
 * code, keys() and digits() for the on-screen keyboard, and result() for the success screen that
 * follows.
 */
package com.xs.wfm.ui.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.ui.main.fragment.MineFragmentV2
import com.xs.wfm.ui.setting.password.ChangePasswordActivity
import com.xs.wfm.ui.setting.password.ChangePasswordResultActivity
import com.xs.wfm.ui.setting.password.SettingOrForgetPasswordActivity
import com.xs.wfm.webview.WfmWebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The settings list, the login password change and the withdrawal password (set, forget, change). */
class SettingsJobsTest : AppTest() {
    /**
     * Every title the settings list can show, in list order; tests subtract the titles a given
     * state hides.
     */
    private val all = listOf("修改登录密码", "忘记交易密码", "修改交易密码", "设置交易密码", "隐私协议", "用户协议", "版本号", "退出登录")
    /**
     * These getters re-read the stub on each access, so assertions see values the flow under test
     * changed.
     */
    private val provider get() = BackendStub.state.account(BackendStub.PROVIDER_PHONE)!!
    private val org get() = BackendStub.state.org("O1")!!

    private fun tap(v: View) { ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); v.performClick() }
    private fun Activity.view(id: Int) = findViewById<View>(id)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** The rows of the settings list (their tappable part), each bound as the list binds it, by title. */
    private fun rows(a: Activity): Map<String, View> {
        val rv = a.findViewById<RecyclerView>(R.id.rv_setting)
        @Suppress("UNCHECKED_CAST") val ad = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Binding each position into a fresh view holder reads every row regardless of what the
        // recycler laid out. With duplicate titles only the last row would be kept.
        return (0 until ad.itemCount).map { ad.createViewHolder(rv, ad.getItemViewType(it)).apply { ad.bindViewHolder(this, it) }.itemView }
            .map { it.findViewById<View>(R.id.ll_setting_item) }.associateBy { it.findViewById<TextView>(R.id.tv_setting_title).text.toString() }
    }

    /** Signs in, opens Mine and its settings button; answers the settings screen once its rows show. */
    private fun settings(phone: String = BackendStub.PROVIDER_PHONE): Activity {
        val main = AppHost.signIn(phone)
        tap(main.view(R.id.ll_mine_main))
        // The Mine fragment is found among the activity's fragments. Waiting for its user name
        // ensures its data has loaded before the settings button is tapped.
        val mine = (main as FragmentActivity).supportFragmentManager.fragments.first { it is MineFragmentV2 }.requireView()
        AppHost.waitUntil { mine.findViewById<TextView>(R.id.tv_user_name).text.isNotEmpty() }
        tap(mine.findViewById(R.id.iv_setting))
        return AppHost.follow(main)!!.also { s -> AppHost.waitUntil { rows(s).isNotEmpty() } }
    }

    /** Taps the settings row and answers the screen it opens. */
    private fun open(s: Activity, row: String): Activity { tap(rows(s).getValue(row)); return AppHost.follow(s)!! }

    /** Presses the safe keyboard's keys. */
    private fun keys(a: Activity, keys: List<String>) {
        val kb = a.findViewById<ViewGroup>(R.id.wfm_safe_keyboard)
        // The keyboard is rows of text views, so each key is found by its label, and getValue
        // throws for a label that is not on it.
        val byText = (0 until kb.childCount).flatMap { r -> (kb.getChildAt(r) as ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) as TextView } } }
            .associateBy { it.text.toString() }
        keys.forEach { byText.getValue(it).performClick() }
    }
    /**
     * Each character of the pin becomes one key press.
     */
    private fun digits(a: Activity, pin: String) = keys(a, pin.map { it.toString() })

    /** Step A of the set / forget screen: the SMS code of type. */
    private fun smsStep(p: Activity, type: String, code: (String) -> String = { it }) {
        tap(p.view(R.id.tvRecviedCode))
        AppHost.waitUntil { BackendStub.lastCode(BackendStub.PROVIDER_PHONE, type) != null }
        // code lets a caller change the sent code before typing it, e.g. take(5) to type one digit
        // short.
        p.type(R.id.etScanCode, code(BackendStub.lastCode(BackendStub.PROVIDER_PHONE, type)!!))
        tap(p.view(R.id.tv_next))
    }

    private fun result(p: Activity): Activity {
        var r: Activity? = null
        // follow() answers null until a screen has started, and the one that started is kept in r.
        AppHost.waitUntil { AppHost.follow(p)?.also { r = it } != null }
        assertTrue(r is ChangePasswordResultActivity && p.isFinishing)
        return r!!
    }

    @Test fun settingsRowsFollowTradePasswordStateAndRole() {
        val s = settings()
        // With a withdrawal password already set, only the set row is missing.
        assertEquals(all - "设置交易密码", rows(s).keys.toList())
        for ((row, page) in listOf("隐私协议" to "privacy_policy.html", "用户协议" to "user_agreement.html")) {
            tap(rows(s).getValue(row))
            // Each agreement row opens the web view screen with a url ending in its page, the
            // row's title, and the title bar shown.
            val web = shadowOf(s).nextStartedActivity
            assertEquals(WfmWebviewActivity::class.java.name, web.component!!.className)
            assertTrue(web.getStringExtra("url")!!.endsWith(page))
            assertEquals(row, web.getStringExtra("SHOW_TITLE_CONTENT"))
            assertTrue(web.getBooleanExtra("show_title_bar", false))
        }
        // Clearing the org's password and opening a new settings screen replaces the forget and
        // change rows with the set row.
        BackendStub.edit { org("O1")!!.withdrawPwd = null }
        val n = AppHost.launch(SettingActivity::class.java)
        AppHost.waitUntil { rows(n).isNotEmpty() }
        assertEquals(all - "忘记交易密码" - "修改交易密码", rows(n).keys.toList())

        val salesman = settings(BackendStub.SALESMAN_PHONE)
        // A salesman sees only the login password, version and sign-out rows.
        assertEquals(listOf("修改登录密码", "版本号", "退出登录"), rows(salesman).keys.toList())
    }

    @Test fun settingsOfferEveryTradePasswordRowWhenTheStateIsUnknown() {
        // Opened here with no sign-in step, the screen offers every row.
        val s = AppHost.launch(SettingActivity::class.java, Intent(RuntimeEnvironment.getApplication(), SettingActivity::class.java))
        AppHost.waitUntil { rows(s).isNotEmpty() }
        assertEquals(all, rows(s).keys.toList())
    }

    @Test fun changeLoginPassword() {
        val p = open(settings(), "修改登录密码") as ChangePasswordActivity
        assertFalse(p.view(R.id.tv_sure).isEnabled)
        p.type(R.id.etPassword, "Wfm@2024")
        p.type(R.id.etNewPassword, "New#2025x")
        p.type(R.id.etNewPasswordTwo, "New#2025x")
        tap(p.view(R.id.tv_sure))
        // On success the submit button hides and a success panel shows, and the stub now holds the
        // new password.
        AppHost.waitUntil { p.view(R.id.linSuccess).visibility == View.VISIBLE }
        assertEquals(View.GONE, p.view(R.id.tv_sure).visibility)
        assertEquals("New#2025x", provider.password)
        tap(p.view(R.id.tvSuccess))
        assertTrue(p.isFinishing)
    }

    @Test fun changeLoginPasswordRefusesMismatchWeakAndWrongOldPassword() {
        val p = open(settings(), "修改登录密码")
        fun submit(old: String, new: String, again: String = new): String? {
            p.type(R.id.etPassword, old); p.type(R.id.etNewPassword, new); p.type(R.id.etNewPasswordTwo, again)
            tap(p.view(R.id.tv_sure))
            AppHost.settle(300)
            return toast()
        }
        // Each refused submit leaves its reason as the latest toast: mismatch, a digits-only
        // password, then a wrong old password. None of them changes the password.
        assertEquals("密码不一致", submit("Wfm@2024", "New#2025x", "New#2025y"))
        assertEquals("密码8-20位，字母数字和符号3种组合", submit("Wfm@2024", "12345678"))
        assertEquals("原密码错误", submit("Wrong@2024", "New#2025x"))
        assertEquals(View.GONE, p.view(R.id.linSuccess).visibility)
        assertEquals("Wfm@2024", provider.password)
    }

    @Test fun setWithdrawalPasswordWithSmsCode() {
        BackendStub.edit { org("O1")!!.withdrawPwd = null }
        val p = open(settings(), "设置交易密码")
        assertEquals("设置提现密码", p.text(R.id.uen_tv_title))
        // The phone number is shown with its middle four digits masked.
        assertEquals("138 **** 0001", p.text(R.id.etPhone))
        smsStep(p, "100012")
        // A correct code of type 100012 reveals the keyboard for the six-digit pin.
        AppHost.waitUntil { p.view(R.id.ll_keyboard).visibility == View.VISIBLE }
        assertEquals("设置6位数字提现密码", p.text(R.id.tv_pwd_tips))
        digits(p, "135790")
        // After six digits the tips ask for the same pin again, and the second entry completes the
        // flow.
        assertEquals("请再次输入提现密码", p.text(R.id.tv_pwd_tips))
        digits(p, "135790")
        val r = result(p)
        assertEquals("设置提现密码", r.text(R.id.uen_tv_title))
        assertEquals("提现密码设置成功", r.text(R.id.tvSettingSuccessResult))
        assertEquals("135790", org.withdrawPwd)
    }

    @Test fun forgetWithdrawalPasswordChecksCodeLengthAndConfirmation() {
        val p = open(settings(), "忘记交易密码")
        assertEquals("忘记提现密码", p.text(R.id.uen_tv_title))
        // A five-digit code is refused with a toast before any check against the sent code.
        smsStep(p, "100013") { it.take(5) }
        assertEquals("验证码错误", toast())
        // The wrong code is 000000, or 999999 if the sent code happens to be 000000. The server
        // refuses it, and the code step stays visible.
        p.type(R.id.etScanCode, "000000".takeIf { it != BackendStub.lastCode(BackendStub.PROVIDER_PHONE, "100013") } ?: "999999")
        tap(p.view(R.id.tv_next))
        AppHost.waitUntil { toast() == "验证码错误或已失效" }
        assertEquals(View.VISIBLE, p.view(R.id.ll_pwd).visibility)
        p.type(R.id.etScanCode, BackendStub.lastCode(BackendStub.PROVIDER_PHONE, "100013")!!)
        tap(p.view(R.id.tv_next))
        AppHost.waitUntil { p.view(R.id.ll_keyboard).visibility == View.VISIBLE }

        // Pressing done after three digits is refused as too short, and three more digits make
        // 112233.
        keys(p, listOf("1", "1", "2", "完成"))
        assertEquals("密码长度不足,请继续输入", toast())
        digits(p, "233")
        assertEquals("请再次输入提现密码", p.text(R.id.tv_pwd_tips))
        // The confirmation 112234 differs in its last digit. The entry is kept after the toast, so
        // one delete and a 3 turn it into 112233.
        digits(p, "112234")
        assertEquals("两次输入密码不一致", toast())
        keys(p, listOf("删除"))
        digits(p, "3")
        val r = result(p)
        assertEquals("忘记提现密码", r.text(R.id.uen_tv_title))
        assertEquals("提现密码设置成功", r.text(R.id.tvSettingSuccessResult))
        assertEquals("112233", org.withdrawPwd)
    }

    @Test fun changeWithdrawalPasswordChecksTheOldOneFirst() {
        val p = open(settings(), "修改交易密码")
        assertEquals("修改提现密码", p.text(R.id.uen_tv_title))
        // The change flow opens straight on the keyboard with no SMS step, asking for the old pin.
        assertEquals(View.VISIBLE, p.view(R.id.ll_keyboard).visibility)
        assertEquals("请输入原密码", p.text(R.id.tv_pwd_tips))
        digits(p, "000000")
        AppHost.waitUntil { toast() == "原提现密码错误" }
        // A wrong old pin clears the entry, so the next six digits start afresh.
        assertEquals("", p.text(R.id.et_code))
        digits(p, "123456")
        // The right old pin moves on to the new pin, which is entered twice.
        AppHost.waitUntil { p.text(R.id.tv_pwd_tips) == "设置提现新密码" }
        digits(p, "654321")
        assertEquals("请再次输入提现密码", p.text(R.id.tv_pwd_tips))
        digits(p, "654321")
        val r = result(p)
        assertEquals("修改提现密码", r.text(R.id.uen_tv_title))
        assertEquals("提现密码修改成功", r.text(R.id.tvSettingSuccessResult))
        assertEquals("654321", org.withdrawPwd)
    }
}
