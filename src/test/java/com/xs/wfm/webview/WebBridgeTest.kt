/*
 * Drives the web view screen under Robolectric by calling the object registered as its JavaScript
 * interface directly, not by running page scripts. Each test reaches a WfmWebviewActivity through
 * AppHost: from the login screen or from a tapped home menu item. Both the bridge's registration
 * name and the JSON each button would pass are read from the HTML that BackendStub serves, so the
 * tests follow whatever those pages currently contain. Screens the bridge starts are read from the
 * shadow activity's queue of started intents.
 */
package com.xs.wfm.webview

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.base.XsConstant
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.ui.auth.AuthActivity
import com.xs.wfm.ui.auth.AuthShowActivity
import com.xs.wfm.ui.login.LoginActivity
import com.xs.wfm.ui.main.MainCoreActivity
import com.xs.wfm.ui.merchants.BusinessInformationActivity
import com.xs.wfm.ui.merchants.BusinessInformationInitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.Duration

/** The web view screen and the page scripts' bridge (window.android), on the pages the stand-in serves. */
class WebBridgeTest : AppTest() {
    private fun tap(v: View) {
        // Advancing the main looper's clock by one second first runs any delayed tasks posted
        // before the tap; AppHost.idle then lets the click's own work proceed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        v.performClick()
        AppHost.idle()
    }

    /** The bridge object under the name the pages' scripts use (window.<name>.jumpToNative). */
    private fun bridge(web: WfmWebviewActivity): WfmAndroidInterface {
        val page = URL(BackendStub.h5Base + "menu/merchants.html").readText()
        // The served button escapes && as &amp;&amp;, so the pattern matches that text, and \1
        // requires the same name on both sides. For window.android &amp;&amp; android.jumpToNative
        // the name is "android". If the merchants page lists no merchant, it has no button, find
        // gives null and !! fails the test.
        val name = Regex("window\\.(\\w+) &amp;&amp; \\1\\.jumpToNative").find(page)!!.groupValues[1]
        // The cast fails the test if something other than a WfmAndroidInterface is registered
        // under that name.
        return shadowOf(web.webView).getJavascriptInterface(name) as WfmAndroidInterface
    }

    /** The JSON each button of the page at url hands to jumpToNative, as its script would. */
    private fun pageCalls(url: String): List<String> =
        Regex("jumpToNative\\('([^']*)'\\)").findAll(URL(url).readText()).map {
            // This undoes BackendStub.esc. &amp; goes last, so a literal "&quot;" in the data
            // (served as "&amp;quot;") comes back as "&quot;" and not as a quote.
            it.groupValues[1].replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")
        }.toList()

    /** Opens the home menu item named name of the main tabs, as a user taps it. */
    private fun openMenu(name: String, main: Activity = AppHost.signIn()): WfmWebviewActivity {
        val rv = main.findViewById<RecyclerView>(R.id.rv_home)
        // The visible children are re-scanned on every call because the list fills only after the
        // menus load, so an item that is not attached as a child is never found.
        fun item() = (0 until rv.childCount).map { rv.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tv_mine_item).text == name }
        // This polls until the menu with that name is bound.
        AppHost.waitUntil { item() != null }
        tap(item()!!)
        return AppHost.follow(main) as WfmWebviewActivity
    }

    /** The screen the page's script call asks for (once the app's background call, if any, is answered). */
    private fun opened(from: Activity, script: () -> Unit): Intent {
        shadowOf(from).clearNextStartedActivities() // e.g. the home tab's permission request
        script()
        // The script's call may first wait for a network answer, so this polls until a start is
        // recorded; nextStartedActivity then removes the start from the queue.
        AppHost.waitUntil { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    private fun assertOpens(cls: Class<*>, shopId: String, shopType: String, i: Intent) {
        assertEquals(cls.name, i.component!!.className)
        assertEquals(shopId, i.getStringExtra("shop_id"))
        assertEquals(shopType, i.getStringExtra("shop_type"))
    }

    @Test
    fun agreementShowsItsTitleAndPagesReachTheBridge() {
        val login = AppHost.launch(LoginActivity::class.java)
        tap(login.findViewById(R.id.tv_userInfo_to_1))
        val web = AppHost.follow(login) as WfmWebviewActivity
        assertEquals(View.VISIBLE, web.findViewById<View>(R.id.uen_title_bar).visibility)
        assertEquals("用户协议", web.findViewById<TextView>(R.id.uen_tv_title).text)
        val url = shadowOf(web.webView).lastLoadedUrl
        // The page is fetched over HTTP here because the shadow web view only records the url it
        // was given.
        assertTrue(URL(url).readText().contains("用户服务协议"))

        val bridge = bridge(web)
        // With haveNavTitle "true", the new screen must show the title bar with the title given in
        // the JSON.
        bridge.openNativeWeb("""{"title":"费率说明","url":"${BackendStub.h5Base}rate_desc.html","haveNavTitle":"true"}""")
        val rate = AppHost.follow(web) as WfmWebviewActivity
        assertEquals("费率说明", rate.findViewById<TextView>(R.id.uen_tv_title).text)
        assertEquals(BackendStub.h5Base + "rate_desc.html", shadowOf(rate.webView).lastLoadedUrl)
        // Calling goBackAndroid on the second screen must finish only that screen.
        bridge(rate).goBackAndroid()
        assertTrue(rate.isFinishing)
    }

    @Test
    fun merchantPagesOpenTheMerchantScreens() {
        val main = AppHost.signIn()
        val mine = openMenu("我的商户", main)
        // Each button on this page passes id "2007", the merchant's shopId and shopType, and its
        // applyStatus as status.
        val calls = pageCalls(shadowOf(mine.webView).lastLoadedUrl)
        // M1003 is only registered (applyStatus "0"): its data is still to be filled in
        val init = opened(mine) { bridge(mine).jumpToNative(calls.first { "M1003" in it }) }
        assertOpens(BusinessInformationInitActivity::class.java, "M1003", "T", init)
        // M1002 (enterprise) is in review: its information screen
        val info = opened(mine) { bridge(mine).jumpToNative(calls.first { "M1002" in it }) }
        assertOpens(BusinessInformationActivity::class.java, "M1002", "E", info)

        val open = openMenu("代开商户", main)
        // The page lists only merchants with applyStatus "0" or "2", and each of its buttons
        // passes id "2006" with status "00".
        val call = pageCalls(shadowOf(open.webView).lastLoadedUrl).first { "M1003" in it }
        assertOpens(BusinessInformationInitActivity::class.java, "M1003", "T", opened(open) { bridge(open).jumpToNative(call) })
        // status "01" opens the information screen; the person type "P" goes on as "T"
        val p = opened(open) { bridge(open).jumpToNative("""{"id":"2006","shopId":"M1003","type":"P","status":"01"}""") }
        assertOpens(BusinessInformationActivity::class.java, "M1003", "T", p)
    }

    @Test
    fun jumpsToTheTabsAndToAuthByTheStoredStatus() {
        val web = openMenu("发展商户")
        val bridge = bridge(web)
        bridge.jumpToNative("""{"id":"1001"}""")
        val home = AppHost.follow(web)!!
        // Id 1001 must open the main screen on its first tab (index 0), and 1004 on tab 2 with the
        // mine label highlighted.
        assertEquals(0, home.findViewById<ViewPager>(R.id.viewPager).currentItem)
        bridge.jumpToNative("""{"id":"1004"}""")
        val mine = AppHost.follow(web)!!
        assertTrue(mine is MainCoreActivity)
        assertEquals(2, mine.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals(mine.getColor(R.color.cF2564B), mine.findViewById<TextView>(R.id.tv_mine_main).currentTextColor)

        AppHost.waitUntil { XsConstant.AppConfig.checkStatus == "00" } // the provider is verified
        val show = opened(web) { bridge.jumpToNative("""{"id":"2002"}""") }
        assertEquals(AuthShowActivity::class.java.name, show.component!!.className)
        XsConstant.AppConfig.checkStatus = null
        // With no stored status, 2002 starts no screen and only shows a toast naming the status.
        bridge.jumpToNative("""{"id":"2002"}""")
        assertEquals("未知状态：null", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anUnverifiedSalesmanIsSentToVerification() {
        val web = openMenu("发展商户", AppHost.signIn(BackendStub.SALESMAN_PHONE))
        // The status is set by a background call after sign-in, so the test waits for the
        // salesman's "01" before the call.
        AppHost.waitUntil { XsConstant.AppConfig.checkStatus == "01" }
        bridge(web).jumpToNative("""{"id":"2002"}""")
        val started = shadowOf(web).nextStartedActivityForResult
        assertEquals(AuthActivity::class.java.name, started.intent.component!!.className)
        // The verification screen must be started for a result with request code 100.
        assertEquals(100, started.requestCode)
    }
}
