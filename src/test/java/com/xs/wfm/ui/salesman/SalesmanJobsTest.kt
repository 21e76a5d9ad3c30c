/*
 * Robolectric tests run the salesman list, its search and unbind, the add-salesman flow with an
 * SMS code, and the unbind history, all against the backend stub. Tests seed extra accounts with
 * addSalesmen() before signing in, then open the list with salesmen(). signIn() first drains the
 * login's countdown, whose view model value this screen shares. texts() reads a row by walking its
 * text views depth first. search() types into a field and then lets one second of main-looper time
 * pass before the caller waits on the list.
 */
package com.xs.wfm.ui.salesman

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.stub.Account
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.ui.login.LoginViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * A fixed screen size keeps the number of laid-out rows, and so the effect of the scroll distances
 * below, the same on every run.
 */
@Config(qualifiers = "w360dp-h800dp")
class SalesmanJobsTest : AppTest() {
    /**
     * No idle follows the click, so callers wait or pass time themselves before reading results.
     */
    private fun tap(v: View) { ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); v.performClick() }
    /**
     * Runs the main looper's tasks, delayed ones included, through the given span of simulated
     * time, so countdowns and delayed work advance without real waiting.
     */
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.rv(id: Int) = findViewById<RecyclerView>(id)
    private fun RecyclerView.count() = adapter!!.itemCount
    /**
     * first() throws when no laid-out row contains the text, so only rows currently on screen can
     * be found.
     */
    private fun RecyclerView.row(text: String): View =
        (0 until childCount).map { getChildAt(it) }.first { texts(it).contains(text) }
    /** The texts of a row, in order. */
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup)
            (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    /** n more salesmen of the provider's org, older than the seeded ones; unbound ones when unbound. */
    private fun addSalesmen(n: Int, unbound: Boolean = false) = BackendStub.edit {
        // A phone is 139 followed by i padded to eight digits, e.g. i = 11 gives 13900000011, the
        // number the history test searches for. Add days start 100 back, so these accounts are
        // older than the seeded ones. Unbound ones get unbind days starting 20 back.
        repeat(n) { i ->
            accounts.add(Account(phone = "139%08d".format(i), userId = "UX$i", name = "业务员$i", role = "1", org = "O1",
                day = -100 - i, unbindDay = if (unbound) -20 - i else null, unbindTime = "10:00:00"))
        }
    }

    private fun salesmen(): SalesmanActivity {
        signIn()
        return AppHost.launch(SalesmanActivity::class.java)
    }

    /**
     * Signs in, then lets the login's SMS countdown run out: it shares LoginViewModel.countValue with this screen's, and
     * the host never destroys the login screen, whose onDestroy ends it on a device.
     */
    private fun signIn() {
        AppHost.signIn()
        // 61 seconds outlasts the countdown, which the add test sees at 59 s one second after
        // sending, so it ends before the next screen uses the shared value.
        pass(61_000)
    }

    private fun search(a: Activity, id: Int, key: String) {
        a.findViewById<EditText>(id).setText(key)
        // One second of looper time lets the typed text reach the list's request before the caller
        // waits on the result.
        pass(1000)
    }

    @Test fun salesmenShowCountsPageAndUnbindWithRemark() {
        addSalesmen(10)
        val a = salesmen()
        val rv = a.rv(R.id.rv_salesman)
        // The total is 12 (10 added plus 2 seeded), while the first page holds only 10 rows.
        AppHost.waitUntil { a.text(R.id.tv_total_count) == "12" && rv.count() == 10 }
        assertEquals("1", a.text(R.id.tv_new_total_count))
        assertEquals("已解绑数：1", a.text(R.id.tv_unbind_total_count))
        val first = texts(rv.getChildAt(0))
        assertEquals(listOf("王磊", "手机号：13800000003"), first.take(2))
        assertTrue(first[2].startsWith("绑定时间："))
        rv.scrollBy(0, 5000)
        rv.scrollBy(0, -50) // scrolled again while page 2 is on its way: no page 3 is asked for
        // 12 rows means page 2 brought the last 2 and nothing was loaded twice.
        AppHost.waitUntil { rv.count() == 12 }
        AppHost.settle(300)
        // No end-of-list text is visible after the last page.
        assertFalse(AppHost.visibleTexts(a).contains("没有更多了"))
        rv.scrollBy(0, -5000)

        // The unbind button on the row of the seeded salesman opens a dialog that takes a remark.
        tap(rv.row("陈晓").findViewById(R.id.tv_rebind_salesman))
        val dialog = AppHost.dialogs().last()
        dialog.findViewById<EditText>(R.id.et_salesman_unbind).setText("调岗")
        tap(dialog.findViewById(R.id.tv_confirm))
        // Confirming drops the total by one, refills the first page to 10 rows and closes the
        // dialog. The unbound count goes from 1 to 2.
        AppHost.waitUntil { a.text(R.id.tv_total_count) == "11" && rv.count() == 10 && !dialog.isShowing }
        assertEquals("已解绑数：2", a.text(R.id.tv_unbind_total_count))
        // The stub's record shows the salesman inactive with the typed remark, so the remark
        // reached the backend.
        val chen = BackendStub.salesmen().first { it.phone == BackendStub.SALESMAN_PHONE }
        assertFalse(chen.active)
        assertEquals("调岗", chen.remark)
    }

    @Test fun salesmenSearchSendsTheTextAndShowsTheEmptyView() {
        val a = salesmen()
        val rv = a.rv(R.id.rv_salesman)
        AppHost.waitUntil { rv.count() == 2 }
        // Searching one character narrows the two seeded salesmen to the one whose name holds it.
        search(a, R.id.et_salesman, "陈")
        AppHost.waitUntil { rv.count() == 1 }
        assertEquals("陈晓", texts(rv.getChildAt(0))[0])
        search(a, R.id.et_salesman, "无此人")
        // A search with no match swaps the list for the empty view and hides the add button as
        // well.
        AppHost.waitUntil { a.findViewById<View>(R.id.ll_empty_salesman).visibility == View.VISIBLE }
        assertEquals(View.GONE, rv.visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_add_salesman).visibility)
    }

    @Test fun addSalesmanWithSmsCodeRefreshesTheList() {
        val list = salesmen()
        AppHost.waitUntil { list.rv(R.id.rv_salesman).count() == 2 }
        tap(list.findViewById(R.id.tv_add_salesman))
        // The intent is peeked, not consumed, so follow() can still open it and receiveResult()
        // can answer it later.
        val request = shadowOf(list).peekNextStartedActivity()
        val add = AppHost.follow(list) as AddSalesmanActivity
        val phone = add.findViewById<EditText>(R.id.etPhone)
        phone.setText("13800000009")
        // The phone field spaces its digits in groups of 3, 4 and 4 as they are typed.
        assertEquals("138 0000 0009", phone.text.toString())
        tap(add.findViewById(R.id.tvRecviedCode))
        // The stub keeps the last code sent per phone and type, so the test reads the code there
        // instead of from an SMS.
        AppHost.waitUntil { BackendStub.lastCode("13800000009", "100010") != null }
        AppHost.waitUntil { ShadowToast.getTextOfLatestToast() == "验证码发送成功" }
        pass(1000)
        // One second into the countdown the button shows 59 and stays disabled.
        assertEquals("59 s重新获取", add.text(R.id.tvRecviedCode))
        assertFalse(add.findViewById<View>(R.id.tvRecviedCode).isEnabled)
        add.findViewById<EditText>(R.id.etScanCode).setText(BackendStub.lastCode("13800000009", "100010"))
        add.findViewById<EditText>(R.id.etName).setText("李想")
        tap(add.findViewById(R.id.tv_next))
        AppHost.waitUntil { add.isFinishing }
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        assertEquals("李想", BackendStub.state.account("13800000009")!!.name)

        // The list refreshes only when it receives the add screen's result, so the result is
        // handed back to the request peeked earlier.
        shadowOf(list).receiveResult(request, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        AppHost.waitUntil { list.text(R.id.tv_total_count) == "3" && list.rv(R.id.rv_salesman).count() == 3 }
        // Only laid-out rows are read, so the new name is looked for among them rather than at a
        // fixed position.
        val rows = list.rv(R.id.rv_salesman).let { rv -> (0 until rv.childCount).map { texts(rv.getChildAt(it))[0] } }
        assertTrue(rows.toString(), "李想" in rows)
    }

    @Test fun addSalesmanRefusesABadPhoneAndShowsTheServersCodeError() {
        signIn()
        val add = AppHost.launch(AddSalesmanActivity::class.java)
        // A seven-digit phone is refused locally. The result is a toast, no code of type 100010 in
        // the stub's outbox, and a disabled next button.
        add.findViewById<EditText>(R.id.etPhone).setText("1380000")
        tap(add.findViewById(R.id.tvRecviedCode))
        AppHost.settle(300)
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        assertTrue(BackendStub.outbox.none { it.type == "100010" })
        assertFalse(add.findViewById<View>(R.id.tv_next).isEnabled)

        add.findViewById<EditText>(R.id.etPhone).setText("13800000009")
        tap(add.findViewById(R.id.tvRecviedCode))
        AppHost.waitUntil { BackendStub.lastCode("13800000009", "100010") != null }
        // Adding one modulo a million and padding to six digits always gives a code different from
        // the sent one, e.g. 999999 wraps to 000000.
        val wrong = "%06d".format((BackendStub.lastCode("13800000009", "100010")!!.toInt() + 1) % 1000000)
        add.findViewById<EditText>(R.id.etScanCode).setText(wrong)
        add.findViewById<EditText>(R.id.etName).setText("李想")
        tap(add.findViewById(R.id.tv_next))
        AppHost.waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误或已失效" }
        assertFalse(add.isFinishing)
        // A refused code creates no account in the stub.
        assertNull(BackendStub.state.account("13800000009"))
    }

    @Test fun unbindHistoryPagesSearchesAndShowsTheEmptyView() {
        addSalesmen(12, unbound = true)
        val list = salesmen()
        // 12 added unbound salesmen plus the seeded unbound one give 13, and tapping that count
        // opens the history.
        AppHost.waitUntil { list.text(R.id.tv_unbind_total_count) == "已解绑数：13" }
        tap(list.findViewById(R.id.tv_unbind_total_count))
        val h = AppHost.follow(list) as SalesmanUnBindListActivity
        val rv = h.rv(R.id.rv_unbind_salesman)
        AppHost.waitUntil { rv.count() == 10 }
        // The first history row is a seeded salesman, ahead of the added ones, whose unbind days
        // are older.
        assertEquals(listOf("赵敏", "手机号：13800000004"), texts(rv.getChildAt(0)).take(2))
        rv.scrollBy(0, 5000)
        rv.scrollBy(0, -50)
        // 13 rows means the second page brought the last 3.
        AppHost.waitUntil { rv.count() == 13 }
        AppHost.settle(300)
        assertFalse(AppHost.visibleTexts(h).contains("没有更多了"))
        // Searching one added name narrows the history to that row, whose phone is the padded
        // number built by addSalesmen.
        search(h, R.id.et_unbind_salesman, "业务员11")
        AppHost.waitUntil { rv.count() == 1 }
        assertEquals("手机号：13900000011", texts(rv.getChildAt(0))[1])
        search(h, R.id.et_unbind_salesman, "无此人")
        // A search with no match shows the empty image in place of the list.
        AppHost.waitUntil { h.findViewById<View>(R.id.iv_empty_unbind_salesman).visibility == View.VISIBLE }
        assertEquals(View.GONE, rv.visibility)
    }
}
