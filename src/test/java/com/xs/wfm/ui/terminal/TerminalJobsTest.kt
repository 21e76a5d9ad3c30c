/*
 * Tests the terminal-management screen under Robolectric against the stubbed backend. The screen
 * splits terminals into collection and broadcast tabs, shows the unbind action according to role
 * and terminal, and binds by typing or scanning with a rebind confirmation. texts() flattens a
 * row's visible text in layout order, so row checks compare the whole display. dialog(id) finds
 * the showing dialog that holds a view. terminal(sn) reads the stub's state to check what the
 * server stored. open signs in as the given phone, then launches the screen with the shopId extra.
 */
package com.xs.wfm.ui.terminal

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.talnevel.zxing.client.android.BaseCaptureActivity
import com.talnevel.zxing.client.android.ScanConfig
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.ui.code.ScanCodeActivity
import com.xs.wfm.ui.code.ScanCodeHmsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class TerminalJobsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun tap(v: View) { ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); v.performClick() }
    /**
     * Views that are not VISIBLE are skipped with all their children, so the list holds only what
     * a user sees. EditTexts and buttons count as TextViews. Groups are walked depth-first in
     * child order.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
    private fun Activity.rv(id: Int) = findViewById<RecyclerView>(id)
    private fun RecyclerView.count() = adapter!!.itemCount
    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }
    /**
     * Matches by suffix, because the SN may follow a label such as 终端号： in the same TextView.
     * first() throws if no row matches.
     */
    private fun RecyclerView.row(sn: String) = rows().first { texts(it).any { t -> t.endsWith(sn) } }
    /** The showing dialog that holds the view id. */
    private fun dialog(id: Int): Dialog = AppHost.dialogs().last { it.findViewById<View>(id) != null }
    private fun hint(a: Activity) = a.findViewById<View>(R.id.tvEmptyHint).visibility
    /**
     * Reads the stub's stored terminal, and throws if the SN is unknown.
     */
    private fun terminal(sn: String) = BackendStub.state.terminals.first { it.devNo == sn }

    /** Opens the terminals of shopId as BusinessInformationActivity does, signed in as phone. */
    private fun open(shopId: String, phone: String = BackendStub.PROVIDER_PHONE): TerminalManagementActivity {
        AppHost.signIn(phone)
        val intent = Intent(app, TerminalManagementActivity::class.java).putExtra("shopId", shopId)
        return AppHost.launch(TerminalManagementActivity::class.java, intent)
    }

    /**
     * Tab index 1 is the broadcast tab. Selecting it fires the tab listener that switches lists.
     */
    private fun broadcastTab(a: Activity) = a.findViewById<TabLayout>(R.id.tabTerminal).getTabAt(1)!!.select()

    /** 新增终端 → 手动输入, then SN and name typed and 确定 tapped. */
    private fun typeTerminal(a: Activity, sn: String, name: String) {
        tap(a.findViewById(R.id.tvNewTerminal))
        // Picks the manual-entry option in the add dialog, which opens the SN and name dialog that
        // confirm() fills.
        tap(dialog(R.id.tvTerminalEdit).findViewById(R.id.tvTerminalEdit))
        confirm(sn, name)
    }

    /**
     * A null SN leaves the field as it is, as it is after a scan filled it.
     */
    private fun confirm(sn: String?, name: String) {
        val d = dialog(R.id.etTerminalName)
        sn?.let { d.findViewById<EditText>(R.id.etTerminalSN).setText(it) }
        d.findViewById<EditText>(R.id.etTerminalName).setText(name)
        tap(d.findViewById(R.id.tvConfirm))
    }

    @Test fun terminalListSplitsCollectionAndBroadcastTabs() {
        val a = open("M1001")
        val collection = a.rv(R.id.rvTerminalCollection)
        AppHost.waitUntil { collection.count() == 1 }
        // The bind time in the rows is 40 days before the stub's current date.
        val bound = BackendStub.state.date(-40)
        assertEquals(listOf("智能POS", "已绑定", "开通时间：$bound 11:00:00", "终端型号：P20", "终端号：SN10010001",
            "当日合计：交易金额583.50元，交易笔数：30笔", "解绑"), texts(collection.getChildAt(0)))
        broadcastTab(a)
        val broadcast = a.rv(R.id.rvTerminalBroadcast)
        AppHost.waitUntil { broadcast.count() == 1 }
        // Choosing the broadcast tab hides the collection list.
        assertEquals(View.GONE, collection.visibility)
        assertEquals(listOf("云音箱", "已绑定", "$bound 11:05:00", "S10", "SN20010001", "解绑"), texts(broadcast.getChildAt(0)))
    }

    @Test fun unbindShowsByRoleAndTermType() {
        val a = open("M2001")
        val collection = a.rv(R.id.rvTerminalCollection)
        AppHost.waitUntil { collection.count() == 2 }
        assertTrue(texts(collection.row("SN10010003")).contains("解绑"))
        // In shop M2001, one collection terminal offers unbind and another does not.
        assertFalse(texts(collection.row("SN30010001")).contains("解绑"))
        broadcastTab(a)
        AppHost.waitUntil { hint(a) == View.VISIBLE }
        assertEquals(0, a.rv(R.id.rvTerminalBroadcast).count())

        // As the salesman, neither tab offers unbind for M1001.
        val s = open("M1001", BackendStub.SALESMAN_PHONE)
        AppHost.waitUntil { s.rv(R.id.rvTerminalCollection).count() == 1 }
        assertFalse(texts(s.rv(R.id.rvTerminalCollection).getChildAt(0)).contains("解绑"))
        broadcastTab(s)
        AppHost.waitUntil { s.rv(R.id.rvTerminalBroadcast).count() == 1 }
        assertFalse(texts(s.rv(R.id.rvTerminalBroadcast).getChildAt(0)).contains("解绑"))
    }

    @Test fun bindByTypingAndConfirmARebind() {
        val a = open("M1001")
        val collection = a.rv(R.id.rvTerminalCollection)
        AppHost.waitUntil { collection.count() == 1 }
        // The SN is typed with surrounding spaces and stored trimmed, as the lookup by SN10010002
        // shows.
        typeTerminal(a, " SN10010002 ", "收银台2")
        AppHost.waitUntil { collection.count() == 2 }
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        assertEquals("M1001", terminal("SN10010002").shop)
        assertEquals("收银台2", terminal("SN10010002").name)

        typeTerminal(a, "SN10010003", "收银台3")
        // SN10010003 belongs to M2001, so the server asks first. The stub keeps the old shop until
        // the confirmation is tapped.
        AppHost.waitUntil { AppHost.dialogs().any { it.findViewById<View>(R.id.tvContent) != null } }
        val tips = dialog(R.id.tvContent)
        assertEquals("该设备已绑定商户「蓝湾超市」，确定要换绑到当前商户吗？", tips.findViewById<TextView>(R.id.tvContent).text.toString())
        assertEquals("M2001", terminal("SN10010003").shop)
        tap(tips.findViewById(R.id.tvConfirm))
        AppHost.waitUntil { collection.count() == 3 }
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        assertEquals("M1001", terminal("SN10010003").shop)
    }

    @Test fun bindChecksBlankFieldsAndShowsTheServersRefusal() {
        val a = open("M1001")
        AppHost.waitUntil { a.rv(R.id.rvTerminalCollection).count() == 1 }
        // A blank SN is refused locally and the dialog stays open, so confirm() finds it again. A
        // name of only a space is refused next.
        typeTerminal(a, "  ", "收银台2")
        assertEquals("设备SN号不能为空", ShadowToast.getTextOfLatestToast())
        confirm("SN10010002", " ")
        assertEquals("请设定终端名称", ShadowToast.getTextOfLatestToast())
        confirm("SN99999999", "收银台9")
        // An unknown SN is refused by the server, the dialog closes, and SN10010002 stays unbound.
        AppHost.waitUntil { ShadowToast.getTextOfLatestToast() == "设备不存在，请核对SN号" }
        assertTrue(AppHost.dialogs().none { it.findViewById<View>(R.id.etTerminalSN) != null })
        assertNull(terminal("SN10010002").shop)
    }

    @Test fun bindByScanning() {
        // Granting camera and storage up front lets the scan option start the scanner directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = open("M1001")
        AppHost.waitUntil { a.rv(R.id.rvTerminalCollection).count() == 1 }
        tap(a.findViewById(R.id.tvNewTerminal))
        tap(dialog(R.id.tvScan).findViewById(R.id.tvScan))
        val request = shadowOf(a).nextStartedActivity
        assertEquals(ScanCodeHmsActivity::class.java.name, request.component!!.className)
        // The capture activity reads its result from this system property. It is cleared in
        // finally, so later tests never inherit it.
        System.setProperty(BaseCaptureActivity.PROPERTY_SCAN_RESULT, "https://pay.example.com/t?devNo=SN20010002&v=1")
        val scanner = try { AppHost.launch(ScanCodeHmsActivity::class.java, request) }
            finally { System.clearProperty(BaseCaptureActivity.PROPERTY_SCAN_RESULT) }
        assertTrue(scanner.isFinishing)
        shadowOf(a).receiveResult(request, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        // The SN is taken from the devNo query parameter of the scanned link, so devNo=SN20010002
        // gives SN20010002.
        assertEquals("SN20010002", dialog(R.id.etTerminalSN).findViewById<EditText>(R.id.etTerminalSN).text.toString())
        confirm(null, "门口音箱")
        AppHost.waitUntil { terminal("SN20010002").shop == "M1001" }
        broadcastTab(a)
        // The scanned terminal is a broadcast device, so it joins the broadcast tab.
        AppHost.waitUntil { a.rv(R.id.rvTerminalBroadcast).count() == 2 }
    }

    @Test fun scannersRefuseBlankAndForeignCodes() {
        fun hms(code: String) = AppHost.launch(ScanCodeHmsActivity::class.java,
            Intent(app, ScanCodeHmsActivity::class.java).putExtra("scan_result", code))
        // Below API 23 the app starts ScanCodeActivity with its scan_config.
        fun zxing(code: String) = AppHost.launch(ScanCodeActivity::class.java, Intent(app, ScanCodeActivity::class.java)
            .putExtra("scan_config", ScanConfig.Builder().setPromptText("").build()).putExtra("scan_result", code))
        // Both scanners get the same cases. A blank code, a foreign host, or a devNo holding other
        // characters each toast and leave the scanner open.
        for (scan in listOf(::hms, ::zxing)) {
            for ((code, toast) in listOf(" " to "扫码失败，请重新扫码", "https://other.example.com/pay?id=7" to "请认准新闪二维码",
                    "https://pay.example.com/t?devNo=#!" to "请认准新闪二维码")) {
                ShadowToast.reset()
                val s = scan(code)
                AppHost.idle()
                // The code is passed as the assertion message, so a failure names its case.
                assertEquals(code, toast, ShadowToast.getTextOfLatestToast())
                assertFalse(s.isFinishing)
            }
            // A bare SN is accepted as it is and returned in the result extra with RESULT_OK.
            val s = scan("SN10010002")
            AppHost.idle()
            assertEquals(Activity.RESULT_OK, shadowOf(s).resultCode)
            assertEquals("SN10010002", shadowOf(s).resultIntent.getStringExtra("result"))
        }
    }

    @Test fun unbindWithAReasonReloadsTheList() {
        val a = open("M1001")
        val collection = a.rv(R.id.rvTerminalCollection)
        AppHost.waitUntil { collection.count() == 1 }
        tap(collection.getChildAt(0).findViewById(R.id.tv_unbind))
        val d = dialog(R.id.tvUnbind)
        // The confirmation names the SN on its own line.
        assertEquals("您确定要解绑设备\nSN10010001吗？", d.findViewById<TextView>(R.id.tv_sn).text.toString())
        d.findViewById<EditText>(R.id.etUnbindReason).setText("设备损坏")
        tap(d.findViewById(R.id.tvUnbind))
        // After the unbind, the list reloads empty and the hint shows. The stub's terminal has no
        // shop.
        AppHost.waitUntil { hint(a) == View.VISIBLE }
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast())
        assertEquals(0, collection.count())
        assertNull(terminal("SN10010001").shop)
    }
}
