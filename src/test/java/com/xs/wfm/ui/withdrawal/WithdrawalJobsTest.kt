/*
 * Tests the withdrawal screen under Robolectric against the stubbed backend: the amount checks,
 * the fee quote, the password dialog with its on-screen keyboard, and the paths with no card or no
 * password. withdrawal() signs in and waits until the balance, and optionally the card, have
 * loaded. passwordDialog taps withdraw and waits for the dialog the fee quote opens, and keys()
 * presses that dialog's keys by label. Each outcome is checked on screen and in the stub's org
 * balance and bills.
 */
package com.xs.wfm.ui.withdrawal

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.ui.setting.bank.BindBankCardActivity
import com.xs.wfm.ui.setting.password.SettingOrForgetPasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class WithdrawalJobsTest : AppTest() {
    private fun tap(v: View) { ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); v.performClick() }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.amount(s: String) = findViewById<EditText>(R.id.et_withdrawal_amount).setText(s)
    private fun Activity.button() = findViewById<View>(R.id.btn_withdrawal).isEnabled
    /**
     * Reads O1 from the stub's state, and throws if it is missing.
     */
    private fun org() = BackendStub.state.org("O1")!!

    /** Signs in and opens the withdrawal screen as the Mine tab's 提现 does; waits for balance and card. */
    private fun withdrawal(card: Boolean = true): WithdrawalActivity {
        AppHost.signIn()
        val a = AppHost.launch(WithdrawalActivity::class.java)
        // The stub's balance of 8650.00 is shown with a thousands separator.
        AppHost.waitUntil { a.text(R.id.tv_withdrawal_balance) == "可提现金额8,650.00元" }
        // With no card there is no card text to wait for, so it just lets 300 ms pass.
        if (card) AppHost.waitUntil { a.text(R.id.tv_card_name) == "中国工商银行（尾号0123）" } else AppHost.settle(300)
        return a
    }

    /** The screen [a] opens next. */
    private fun next(a: Activity): Activity { var n: Activity? = null; AppHost.waitUntil { AppHost.follow(a)?.also { n = it } != null }; return n!! }

    /** Taps 提现 and answers the password dialog the fee quote opens. */
    private fun passwordDialog(a: Activity): Dialog {
        tap(a.findViewById(R.id.btn_withdrawal))
        // Waits for a dialog holding the keyboard, then takes the last dialog as that one.
        AppHost.waitUntil { AppHost.dialogs().any { it.findViewById<View>(R.id.wfm_safe_keyboard) != null } }
        return AppHost.dialogs().last()
    }

    /** Types [keys] on the dialog's safe keyboard: digits, "<" 删除, "=" 完成. */
    private fun keys(d: Dialog, keys: String) {
        val kb = d.findViewById<ViewGroup>(R.id.wfm_safe_keyboard)
        // Collects leaf views only. Every leaf is cast to TextView, so the keyboard must hold
        // nothing else.
        fun all(v: View): List<View> = if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else listOf(v)
        for (k in keys) {
            val label = when (k) { '<' -> "删除"; '=' -> "完成"; else -> k.toString() }
            all(kb).first { (it as TextView).text == label }.performClick()
        }
    }

    @Test fun withdrawToTheBoundCardWithThePassword() {
        val a = withdrawal()
        a.amount("100")
        assertTrue(a.button())
        val d = passwordDialog(a)
        assertEquals("¥100.00", d.findViewById<TextView>(R.id.tv_withdrawal_money).text.toString())
        // The quoted fee for 100.00 is 2.00.
        assertEquals("¥2.00", d.findViewById<TextView>(R.id.tv_poundage).text.toString())
        keys(d, "123456")
        val result = next(a)
        assertTrue(result is WithdrawalResultActivity)
        assertFalse(d.isShowing)
        // The available balance falls by the amount: 8650.00 - 100.00 = 8550.00.
        assertEquals("8550.00", org().available)
        // The withdrawal is recorded as the stub's newest bill.
        BackendStub.state.bills.last().let { assertEquals(listOf("04", "100.00", "0"), listOf(it.type, it.amt, it.dir)) }
        tap(result.findViewById(R.id.btn_complete))
        assertTrue(result.isFinishing)
    }

    @Test fun withoutCardBindsFirstAndWithoutPasswordSetsOne() {
        BackendStub.edit { org("O1")!!.card = null }
        val a = withdrawal(card = false)
        assertEquals("请绑定银行卡", a.text(R.id.tv_card_name))
        a.amount("100")
        // With no card, the button stays disabled even with a valid amount.
        assertFalse(a.button())
        tap(a.findViewById(R.id.ll_card))
        assertTrue(AppHost.follow(a) is BindBankCardActivity)

        BackendStub.reset()
        // After the reset the card is back, and only the password is missing.
        BackendStub.edit { org("O1")!!.withdrawPwd = null }
        val b = withdrawal()
        b.amount("100")
        tap(b.findViewById(R.id.btn_withdrawal))
        val set = next(b)
        assertTrue(set is SettingOrForgetPasswordActivity)
        // Type 1 opens the password screen for setting a password, and no keyboard dialog is
        // shown.
        assertEquals(1, set.intent.getIntExtra("KEY_SETTING_OR_FORGET_PASSWORD_TYPE", 0))
        assertTrue(AppHost.dialogs().none { it.findViewById<View>(R.id.wfm_safe_keyboard) != null })
    }

    @Test fun amountChecksAndAllWithdrawal() {
        val a = withdrawal()
        // One cent over the balance replaces the balance text with a red warning and disables the
        // button.
        a.amount("8650.01")
        assertEquals("金额超出可提现金额", a.text(R.id.tv_withdrawal_balance))
        assertEquals(a.getColor(R.color.cFF3546), a.findViewById<TextView>(R.id.tv_withdrawal_balance).currentTextColor)
        assertFalse(a.button())
        // A zero amount restores the balance text but keeps the button disabled.
        a.amount("0.00")
        assertEquals("可提现金额8,650.00元", a.text(R.id.tv_withdrawal_balance))
        assertFalse(a.button())
        val et = a.findViewById<EditText>(R.id.et_withdrawal_amount)
        a.amount("12.3")
        // Appending to 12.3 keeps 4 and drops 5 and the point, so at most two decimals and one
        // point survive.
        listOf("4", "5", ".").forEach { et.text.append(it) }
        assertEquals("12.34", et.text.toString())
        // The all-withdrawal action fills the whole balance, which is enabled.
        tap(a.findViewById(R.id.tv_all_withdrawal))
        assertEquals("8650.00", et.text.toString())
        assertTrue(a.button())
        // the server's fee quote refuses an amount no larger than the fee
        a.amount("1.50")
        // 1.50 passes the local checks and is refused only by the fee quote, so no password dialog
        // opens.
        assertTrue(a.button())
        tap(a.findViewById(R.id.btn_withdrawal))
        AppHost.waitUntil { ShadowToast.getTextOfLatestToast() == "提现金额须大于手续费2.00元" }
        assertTrue(AppHost.dialogs().isEmpty())
    }

    @Test fun passwordShortWrongAndServerRefusals() {
        val a = withdrawal()
        a.amount("100")
        var d = passwordDialog(a)
        // Three digits then done are refused locally, and the dialog stays open.
        keys(d, "123=")
        assertEquals("密码长度不足,请继续输入", ShadowToast.getTextOfLatestToast())
        assertTrue(d.isShowing)
        // Three deletes clear the digits before the wrong six. The dialog closes, the error shows
        // on the screen, and the balance is unchanged.
        keys(d, "<<<654321")
        AppHost.waitUntil { AppHost.visibleTexts(a).contains("提现密码错误，请重试") }
        assertFalse(d.isShowing)
        assertEquals("8650.00", org().available)
        // Retrying reopens the dialog for the same amount without a new tap on withdraw.
        tap(AppHost.dialogs().last().findViewById(R.id.tv_retry))
        d = AppHost.dialogs().last()
        assertEquals("¥100.00", d.findViewById<TextView>(R.id.tv_withdrawal_money).text.toString())
        // the balance falls before the password is sent: the server refuses and the screen shows why
        BackendStub.edit { org("O1")!!.available = "50.00" }
        // The balance was cut after the quote, so the server refuses on the password step and no
        // result screen opens.
        keys(d, "123456")
        AppHost.waitUntil { ShadowToast.getTextOfLatestToast() == "可提现余额不足" }
        assertNull(AppHost.follow(a))
        assertEquals("50.00", org().available)

        BackendStub.edit { org("O1")!!.available = "8650.00" }
        d = passwordDialog(a)
        keys(d, "000000")
        AppHost.waitUntil { AppHost.visibleTexts(a).contains("提现密码错误，请重试") }
        // The forgot action opens the password screen with type 2.
        tap(AppHost.dialogs().last().findViewById(R.id.tv_forgot_password))
        val forgot = AppHost.follow(a)!!
        assertTrue(forgot is SettingOrForgetPasswordActivity)
        assertEquals(2, forgot.intent.getIntExtra("KEY_SETTING_OR_FORGET_PASSWORD_TYPE", 0))
    }
}
