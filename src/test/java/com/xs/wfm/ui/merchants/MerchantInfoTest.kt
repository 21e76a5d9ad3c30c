/*
 * Robolectric tests open the onboarding start screen and the merchant information hub with the
 * shop_id and shop_type extras, and wait for the backend stub's data to fill them in. They then
 * tap rows and check which screen each starts and with which string extras. opens() drains started
 * intents from the shadow activity until one with a component appears, pairing each tap with the
 * screen it launched. tap() moves the shadow clock one second ahead before each click and idles
 * the host after it.
 */
package com.xs.wfm.ui.merchants

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.ui.agent.company.AgentCompanyAuthSettlementActivity
import com.xs.wfm.ui.agent.company.AgentCompanyRateAuthActivity
import com.xs.wfm.ui.agent.small.AgentSmallAuthActivity
import com.xs.wfm.ui.agent.verify.ChangeVerifyInfoActivity
import com.xs.wfm.ui.terminal.TerminalManagementActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The merchant pages the H5 bridge (2006/2007) opens: start of onboarding, and the merchant information hub. */
class MerchantInfoTest : AppTest() {
    @Before fun reset() {
        AppHost.closeLeftovers()
    }

    /**
     * The clock moves a second before each click, so consecutive taps in a test never share one
     * timestamp.
     */
    private fun tap(v: View) { ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); v.performClick(); AppHost.idle() }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** Launches a screen with the extras the bridge puts. */
    private fun <T : Activity> bridge(cls: Class<T>, shopId: String, type: String): T = AppHost.launch(cls,
        Intent(RuntimeEnvironment.getApplication(), cls).putExtra("shop_id", shopId).putExtra("shop_type", type))

    /** Taps a row and answers the app screen it asked for: its class name and string extras. */
    private fun opens(a: Activity, row: Int): Pair<String, Map<String, String?>> {
        tap(a.findViewById(row))
        // Intents without a component are skipped. When the queue runs dry the sequence ends and
        // first() throws, so a tap that starts no screen fails the test.
        val i = generateSequence { shadowOf(a).nextStartedActivity }.first { it.component != null }
        // Every extra is read as a string, so an extra of another type maps to null.
        return i.component!!.className to i.extras!!.keySet().associateWith { i.getStringExtra(it) }
    }

    @Test fun startOnboarding() {
        AppHost.signIn()
        val init = bridge(BusinessInformationInitActivity::class.java, "M1003", "T")
        // The agent name filling in marks the merchant detail as loaded.
        AppHost.waitUntil { init.text(R.id.tv_name_agent_info) == "小鹿" }
        val m = BackendStub.state.merchant("M1003")!!
        // The registration time is the stub merchant's day, formatted by the stub, followed by the
        // time 09:30:00.
        assertEquals(listOf("注册手机号：13911110003", "注册时间：${BackendStub.state.date(m.day)} 09:30:00"),
            listOf(init.text(R.id.tv_phone_agent_info), init.text(R.id.tv_time_agent_info)))
        tap(init.findViewById(R.id.btn_next_agent_info))
        // The next button finishes this screen after starting the small-merchant auth screen.
        assertTrue(init.isFinishing)
        val auth = AppHost.follow(init) as AgentSmallAuthActivity
        // A T shop goes on with process_type small_v, while the E shop below reaches the same auth
        // screen with company_all.
        assertEquals(listOf("M1003", "T", "small_v"),
            listOf("shopId", "shopProperty", "process_type").map { auth.intent.getStringExtra(it) })
        assertTrue(AppHost.visibleTexts(auth).contains("实名信息"))

        val company = bridge(BusinessInformationInitActivity::class.java, "M1002", "E")
        AppHost.waitUntil { company.text(R.id.tv_name_agent_info) == "味道" }
        assertEquals(AgentSmallAuthActivity::class.java.name to mapOf("shopId" to "M1002", "shopProperty" to "E",
            "process_type" to "company_all"), opens(company, R.id.btn_next_agent_info))
    }

    @Test fun merchantInformationHub() {
        AppHost.signIn()
        val e = bridge(BusinessInformationActivity::class.java, "M1002", "E")
        // terminals hidden while the licence check (spotCheckStatus 0) is pending
        AppHost.waitUntil { e.text(R.id.tv_name_agent_info) == "味道餐厅" && !e.shows(R.id.rl_terminal_management) }
        assertEquals(listOf("餐饮服务", "味道餐饮管理有限公司", "浙江省杭州市西湖区文三路99号"),
            listOf(R.id.tv_type_agent_info, R.id.tv_company_name_agent_info, R.id.tv_address_agent_info).map { e.text(it) })
        // Each hub row opens its own screen with the shop id. The rate row also sends the shop
        // name and a from tag that depends on the shop type.
        assertEquals(ChangeVerifyInfoActivity::class.java.name to mapOf("shopId" to "M1002", "shopProperty" to "E"),
            opens(e, R.id.rl_merchant_basic_information))
        assertEquals(AgentCompanyRateAuthActivity::class.java.name to mapOf("shopId" to "M1002", "shopName" to "味道餐厅",
            "from" to "company_single"), opens(e, R.id.rl_merchant_rate_information))
        // the settlement type comes with the verify detail, a request apart from the name's: tap until it is there
        AppHost.waitUntil { opens(e, R.id.rl_settlement_account_information) == AgentCompanyAuthSettlementActivity::class.java.name to
            mapOf("shopId" to "M1002", "settleAccountType" to "3") }

        // a small merchant: no settlement row; terminals once opened (applyStatus 3)
        val t = bridge(BusinessInformationActivity::class.java, "M1001", "T")
        AppHost.waitUntil { t.text(R.id.tv_name_agent_info) == "好又多便利店" }
        // Shop type T hides the settlement row entirely rather than leaving it empty.
        assertEquals(View.GONE, t.findViewById<View>(R.id.rl_settlement_account_information).visibility)
        assertEquals(TerminalManagementActivity::class.java.name to mapOf("shopId" to "M1001"),
            opens(t, R.id.rl_terminal_management))
        // For a T shop the rate row's from tag is small_v_single rather than company_single.
        assertEquals("small_v_single", opens(t, R.id.rl_merchant_rate_information).second["from"])

        // the shop's details refused: the rate card still opens, with no name yet
        val gone = bridge(BusinessInformationActivity::class.java, "M9999", "T")
        // The stub refuses an unknown shop id with a toast, and the test waits for that toast
        // before tapping.
        AppHost.waitUntil { ShadowToast.getTextOfLatestToast() == "商户不存在" }
        // With no details loaded, the rate row still opens and its shopName extra is empty.
        assertEquals("", opens(gone, R.id.rl_merchant_rate_information).second["shopName"])
    }
}
