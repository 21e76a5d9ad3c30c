/*
 * Tests the Mine tab of MainCoreActivity and the screens it reaches: MineFragmentV2's header,
 * wallet and menu rows, UserInfoActivity and the UserDetailsActivity contact editor, all against
 * data held in BackendStub. Navigation is checked through Robolectric's queue of started
 * activities. opened drains the queue, taps, and returns the one intent the tap produced, so a
 * test sees only what that tap started. rows binds every adapter position into a fresh view holder
 * instead of reading laid-out children, so rows off screen are listed too. Each call to mine signs
 * in again, and reset clears the cached checkStatus in XsConstant.AppConfig.
 */
package com.xs.wfm.ui.main.userinfo

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.base.XsConstant
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.ui.auth.AuthActivity
import com.xs.wfm.ui.auth.AuthShowActivity
import com.xs.wfm.ui.auth.BusinessAuthActivity
import com.xs.wfm.ui.auth.BusinessAuthShowActivity
import com.xs.wfm.ui.bill.BillActivity
import com.xs.wfm.ui.login.LoginViewModel
import com.xs.wfm.ui.main.MainCoreActivity
import com.xs.wfm.ui.main.fragment.MineFragmentV2
import com.xs.wfm.ui.salesman.SalesmanActivity
import com.xs.wfm.ui.setting.SettingActivity
import com.xs.wfm.ui.setting.bank.BankCardListActivity
import com.xs.wfm.ui.withdrawal.WithdrawalActivity
import com.xs.wfm.webview.WfmWebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The Mine tab, personal info and the contact editor, from the main tabs after sign-in. */
class MineJobsTest : AppTest() {
    @Before fun reset() {
        XsConstant.AppConfig.checkStatus = null // a fresh process holds no cached profile
    }

    /**
     * Moves the system clock a second before each click, so taps in quick succession are never
     * closer than that.
     */
    private fun tap(v: View) { ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); v.performClick() }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = window.decorView.text(id)

    /** The screens the app asked to start since the last call (not the system's permission prompts). */
    private fun started() = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        .filter { it.component != null }.toList()
    /** Taps v and answers the screen the app asked to start. */
    private fun opened(v: View): Intent { started(); tap(v); AppHost.idle(); return started().single() }
    private fun Intent.cls() = component!!.className

    /** Signs in, taps the Mine tab, waits for the header; answers the main tabs and the Mine page. */
    private fun mine(phone: String = BackendStub.PROVIDER_PHONE): Pair<Activity, View> {
        LoginViewModel.countValue = -1L
        val main = AppHost.signIn(phone)
        tap(main.findViewById(R.id.ll_mine_main))
        // The Mine page is the first MineFragmentV2 in the activity's fragments.
        val v = (main as FragmentActivity).supportFragmentManager.fragments.first { it is MineFragmentV2 }.requireView()
        AppHost.waitUntil { v.text(R.id.tv_user_name).isNotEmpty() }
        return main to v
    }

    /** The menu rows, each bound as the list binds it, by label. */
    private fun rows(v: View): Map<String, View> {
        val rv = v.findViewById<RecyclerView>(R.id.rv_mine)
        @Suppress("UNCHECKED_CAST") val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Each position gets its own holder, created and bound as the adapter would do it, and is
        // keyed by its label in adapter order.
        return (0 until a.itemCount).map { a.createViewHolder(rv, a.getItemViewType(it)).apply { a.bindViewHolder(this, it) }.itemView }
            .associateBy { it.text(R.id.tv_mine_item) }
    }

    @Test fun mineTabShowsOrgAndWalletAndOpensItsScreens() {
        val (main, v) = mine()
        // The wallet call finishes after the header, so the test waits until the balance has left
        // its initial "0".
        AppHost.waitUntil { v.text(R.id.tv_remind_money) != "0" }
        assertEquals("星海商务服务有限公司", v.text(R.id.tv_user_name))
        assertEquals("SP10001", v.text(R.id.tv_user_id))
        val badge = v.findViewById<ImageView>(R.id.iv_org_type)
        assertEquals(View.VISIBLE, badge.visibility)
        // The badge's drawable must come from the company resource.
        assertEquals(R.drawable.ic_mine_sign_company, shadowOf(badge.drawable).createdFromResId)
        // Amounts are shown with a yen sign and a thousands separator.
        assertEquals("¥12,860.50", v.text(R.id.tv_remind_money))
        assertEquals("可提现余额 ¥8,650.00", v.text(R.id.tv_out_money))

        tap(v.findViewById(R.id.tv_user_wallet))
        assertTrue(AppHost.visibleTexts(main).any { it.startsWith("账户余额：") })
        // The wallet tap opens a single dialog, and its confirm button closes it.
        tap(AppHost.dialogs().single().findViewById(R.id.tv_confirm))
        assertTrue(AppHost.dialogs().isEmpty())

        val rows = rows(v)
        // The invoice row appears here because the org's status allows it.
        assertEquals(listOf("我的账单", "开票记录", "银行卡", "业务员管理", "关联新闪账号"), rows.keys.toList())
        assertEquals(BillActivity::class.java.name, opened(rows.getValue("我的账单")).cls())
        assertTrue(opened(rows.getValue("开票记录")).getStringExtra("url")!!.endsWith("invoice_record.html"))
        assertEquals(BankCardListActivity::class.java.name, opened(rows.getValue("银行卡")).cls())
        assertEquals(SalesmanActivity::class.java.name, opened(rows.getValue("业务员管理")).cls())
        opened(rows.getValue("关联新闪账号")).let {
            assertEquals(WfmWebviewActivity::class.java.name, it.cls())
            assertTrue(it.getStringExtra("url")!!.endsWith("bind_account.html"))
        }
        // The settings icon, withdrawal button and user header each open their own screen.
        assertEquals(SettingActivity::class.java.name, opened(v.findViewById(R.id.iv_setting)).cls())
        assertEquals(WithdrawalActivity::class.java.name, opened(v.findViewById(R.id.tv_withdrawal)).cls())
        assertEquals(UserInfoActivity::class.java.name, opened(v.findViewById(R.id.ll_mine_user)).cls())

        // The web pages' "back to Mine" (JS 1004) starts the main tabs on page 2.
        val again = AppHost.launch(MainCoreActivity::class.java, Intent(main, MainCoreActivity::class.java).putExtra("page", 2))
        val page = (again as FragmentActivity).supportFragmentManager.fragments.first { it is MineFragmentV2 }.requireView()
        AppHost.waitUntil { page.text(R.id.tv_user_name) == "星海商务服务有限公司" }
    }

    @Test fun unverifiedPersonOrgIsSentToVerifyAndSalesmanSeesNoWallet() {
        // Edits the stub before sign-in, so the Mine tab loads the changed org and account.
        BackendStub.edit {
            org("O1")!!.apply { type = "01"; companyStatus = "01" }
            account(BackendStub.PROVIDER_PHONE)!!.checkStatus = "01"
        }
        val (main, v) = mine()
        // The page is checked only once the rows reflect the edited data.
        AppHost.waitUntil { !rows(v).containsKey("开票记录") }
        assertEquals(listOf("我的账单", "银行卡", "业务员管理", "关联新闪账号"), rows(v).keys.toList())
        assertEquals(R.drawable.ic_mine_sign_person, shadowOf(v.findViewById<ImageView>(R.id.iv_org_type).drawable).createdFromResId)
        tap(rows(v).getValue("银行卡"))
        assertTrue(AppHost.visibleTexts(main).contains("请进行实名认证"))
        val alert = AppHost.dialogs().single() as AlertDialog
        // The dialog's positive button starts real-name verification.
        assertEquals(AuthActivity::class.java.name, opened(alert.getButton(DialogInterface.BUTTON_POSITIVE)).cls())

        tap(v.findViewById(R.id.ll_mine_user))
        val info = AppHost.follow(main) as UserInfoActivity
        AppHost.waitUntil { info.text(R.id.tvUserPhone) == BackendStub.PROVIDER_PHONE }
        // Empty verification labels mean both rows lead to the forms, not to the result screens
        // opened below.
        assertEquals("", info.text(R.id.tvRealNameAuth))
        assertEquals("", info.text(R.id.tvEnterpriseCertification))
        assertEquals(AuthActivity::class.java.name, opened(info.findViewById(R.id.relRealNameAuth)).cls())
        assertEquals(BusinessAuthActivity::class.java.name, opened(info.findViewById(R.id.relEnterpriseCertification)).cls())

        val (_, s) = mine(BackendStub.SALESMAN_PHONE)
        // A salesman's page hides the wallet and the menu and lists no rows.
        assertEquals(View.GONE, s.findViewById<View>(R.id.ll_wallet).visibility)
        assertEquals(View.GONE, s.findViewById<View>(R.id.ll_menu).visibility)
        assertTrue(rows(s).isEmpty())
        // Drains the queue, so the check below sees only the header tap.
        started()
        tap(s.findViewById(R.id.ll_mine_user))
        // For a salesman, the header tap starts nothing.
        assertTrue(started().isEmpty())
    }

    @Test fun personalInfoShowsProfileCopiesCodeAndEditsContact() {
        val (main, v) = mine()
        tap(v.findViewById(R.id.ll_mine_user))
        val info = AppHost.follow(main) as UserInfoActivity
        // The profile loads asynchronously, and the invite code is its last field to check.
        AppHost.waitUntil { info.text(R.id.tvInviteCode) == "XH8K2M" }
        assertEquals(listOf("林海", "0755-86001234", "linhai@xinghai.example", BackendStub.PROVIDER_PHONE, "已实名", "已认证"),
            listOf(R.id.tvBusinessContact, R.id.tvPhone, R.id.tvEmail, R.id.tvUserPhone, R.id.tvRealNameAuth,
                R.id.tvEnterpriseCertification).map { info.text(it) })
        // Copying puts the invite code on the system clipboard and confirms with a toast.
        tap(info.findViewById(R.id.tvCopyCode))
        assertEquals("已复制", ShadowToast.getTextOfLatestToast())
        val clip = (info.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("XH8K2M", clip.getItemAt(0).text.toString())
        assertEquals(AuthShowActivity::class.java.name, opened(info.findViewById(R.id.relRealNameAuth)).cls())
        assertEquals(BusinessAuthShowActivity::class.java.name, opened(info.findViewById(R.id.relEnterpriseCertification)).cls())

        tap(info.findViewById(R.id.relBusinessContact))
        val edit = AppHost.follow(info) as UserDetailsActivity
        assertEquals("设置业务联系人", edit.text(R.id.uen_tv_title))
        edit.findViewById<EditText>(R.id.etContent).apply { assertEquals("林海", text.toString()) }.setText("林小海")
        // The title bar's right text saves, and the screen finishes once the stub has accepted the
        // change.
        tap(edit.findViewById(R.id.uen_tv_right_title))
        AppHost.waitUntil { edit.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("林小海", BackendStub.state.org("O1")!!.busContact)
    }

    @Test fun contactEditorRefusesEmptyAndMalformedInput() {
        AppHost.signIn()
        // jumpType 0, 1 and 2 open the contact, phone and email editors, as their error toasts
        // show.
        fun editor(type: Int) = AppHost.launch(UserDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity::class.java).putExtra("jumpType", type))
        // Returns the latest toast, which is how each refusal is read.
        fun save(a: Activity, value: String): String? {
            a.findViewById<EditText>(R.id.etContent).setText(value)
            tap(a.findViewById(R.id.uen_tv_right_title))
            AppHost.idle()
            return ShadowToast.getTextOfLatestToast()
        }
        val contact = editor(0)
        // Input of only spaces counts as empty.
        assertEquals("请先填写业务联系人", save(contact, "  "))
        val phone = editor(1)
        assertEquals("请先填写联系人手机号", save(phone, ""))
        assertEquals("手机号输入有误", save(phone, "2380000000"))
        val email = editor(2)
        assertEquals("请先填写邮箱", save(email, ""))
        assertEquals("邮箱输入有误", save(email, "lin@"))
        // Refused input keeps every editor open and leaves the stub untouched.
        assertFalse(contact.isFinishing || phone.isFinishing || email.isFinishing)
        assertEquals("0755-86001234", BackendStub.state.org("O1")!!.busPhone)

        save(phone, "13912345678")
        save(email, "lin@example.cn")
        // Valid values are saved, and both editors finish.
        AppHost.waitUntil { phone.isFinishing && email.isFinishing }
        BackendStub.state.org("O1")!!.let {
            assertEquals("13912345678", it.busPhone)
            assertEquals("lin@example.cn", it.email)
        }
    }
}
