/*
 * Exercises MainCoreActivity after sign-in: the bottom bar's paging, and HomeFragmentV2's menu,
 * two day cards, banner, cached profile and location. Helpers find the single HomeFragmentV2 among
 * the activity's fragments and read its RecyclerViews. Menu items are keyed by label, so tests
 * compare their names and order with BackendStub's menus. The profile and location live in static
 * XsConstant.AppConfig fields, so reset clears them before each test; waits on their values then
 * cannot pass on data from an earlier test. The permission tests answer the fragment's location
 * request by calling onRequestPermissionsResult as the system would.
 */
package com.xs.wfm.ui.main

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.talnevel.loclib.ULocationResult
import com.wenld.wenldbanner.WenldBanner
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.base.XsConstant
import com.xs.wfm.stub.Account
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.ui.main.fragment.HomeFragmentV2
import com.xs.wfm.webview.WfmWebviewActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The main tabs after sign-in, and the home tab: menu by role, day figures, banner, profile cache, location. */
class HomeTabsTest : AppTest() {
    @Before
    fun reset() {
        // An empty ULocationResult gives zero coordinates, which the denial test relies on.
        XsConstant.AppConfig.mLocation.setLocationData(ULocationResult())
        XsConstant.AppConfig.busContact = null
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * single() fails if the activity holds no HomeFragmentV2 or more than one.
     */
    private fun home(main: Activity) =
        (main as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<HomeFragmentV2>().single()

    private fun menu(main: Activity): Map<String, View> {
        val rv = home(main).requireView().findViewById<RecyclerView>(R.id.rv_home)
        // Only laid-out children are read. associateBy keeps insertion order, so names() lists
        // labels in screen order, and a repeated label would keep only its last view.
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.tv_mine_item).text.toString() }
    }

    private fun names(main: Activity) = menu(main).keys.toList()

    private fun tap(v: View) {
        // Advances the clock a second before each click, so consecutive taps are never closer than
        // that, then idles to run what the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        v.performClick()
        AppHost.idle()
    }

    /** Signs in, and waits for the home tab's menu and both day cards. */
    private fun signInHome(phone: String = BackendStub.PROVIDER_PHONE): Activity {
        val main = AppHost.signIn(phone)
        val trade = home(main).requireView().findViewById<RecyclerView>(R.id.rv_home_trade)
        // The menu and both day cards load asynchronously, so the test waits for all of them.
        AppHost.waitUntil { names(main).isNotEmpty() && trade.childCount == 2 }
        return main
    }

    private fun card(main: Activity, i: Int, id: Int): TextView =
        home(main).requireView().findViewById<RecyclerView>(R.id.rv_home_trade).getChildAt(i).findViewById(id)

    @Test
    fun bottomBarSwitchesPages() {
        val main = AppHost.signIn()
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        // Pages are 0 home, 1 shop and 2 mine, and the friends tab is hidden.
        assertEquals(0, pager.currentItem)
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_friends_main).visibility)
        tap(main.findViewById(R.id.ll_shop_main))
        assertEquals(1, pager.currentItem)
        tap(main.findViewById(R.id.ll_mine_main))
        assertEquals(2, pager.currentItem)
        // The selected tab's label takes this color and the others do not.
        val red = main.getColor(R.color.cF2564B)
        assertEquals(red, main.findViewById<TextView>(R.id.tv_mine_main).currentTextColor)
        assertTrue(main.findViewById<TextView>(R.id.tv_shop_main).currentTextColor != red)
        tap(main.findViewById(R.id.ll_home_main))
        assertEquals(0, pager.currentItem)
        assertEquals(red, main.findViewById<TextView>(R.id.tv_home_main).currentTextColor)
    }

    @Test
    fun providerHomeShowsMenuFiguresBannerAndOpensALink() {
        // Granting the permission and setting a last known GPS fix lets the home tab read
        // coordinates without a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.54; longitude = 114.06 })
        val main = signInHome()
        assertEquals(BackendStub.state.menus.sortedBy { it.menuSort }.map { it.menuName }, names(main))
        // today: 368.50 + 215.00 + 1020.00; yesterday: 642.30 + 180.00 + 960.80 + 430.00 (data.json)
        assertEquals("今日交易额", card(main, 0, R.id.home_trade_tv_today_title).text)
        // 368.50 + 215.00 + 1020.00 = 1603.50, shown with a yen sign and a thousands separator.
        assertEquals("¥1,603.50", card(main, 0, R.id.home_trade_tv_today_number).text)
        // 642.30 + 180.00 + 960.80 + 430.00 = 2213.10.
        assertEquals("昨日交易额 ¥2,213.10", card(main, 0, R.id.home_trade_tv_yesterday_title_number).text)
        assertEquals("今日新增商户数", card(main, 1, R.id.home_trade_tv_today_title).text)
        assertEquals("1", card(main, 1, R.id.home_trade_tv_today_number).text)
        assertEquals("今日新增服务商数 1", card(main, 1, R.id.home_trade_tv_yesterday_title_number).text)
        val banner = home(main).requireView().findViewById<WenldBanner<String>>(R.id.commonBanner)
        // The banner adapter holds three pages.
        assertEquals(3, banner.viewPager.adapter!!.count)
        // The profile call and the location read finish independently, so the test waits for both
        // before checking them.
        AppHost.waitUntil { XsConstant.AppConfig.busContact == "林海" && XsConstant.AppConfig.mLocation.latitude == 22.54 }
        assertEquals("XH8K2M", XsConstant.AppConfig.recommendationCode)
        assertEquals(114.06, XsConstant.AppConfig.mLocation.longitude, 0.0)

        tap(menu(main).getValue("机具管理"))
        val web = AppHost.follow(main) as WfmWebviewActivity
        // A menu link opens the web screen at the stub's H5 base plus the item's path, with the
        // native title bar hidden and the status bar recolored.
        assertEquals(BackendStub.h5Base + "menu/devices.html", shadowOf(web.webView).lastLoadedUrl)
        assertEquals(View.GONE, web.findViewById<View>(R.id.uen_title_bar).visibility)
        assertEquals(Color.parseColor("#F66954"), web.window.statusBarColor)

        tap(menu(main).getValue("发展服务商")) // menuStatus "0"
        assertEquals(main.getString(R.string.function_is_develop), ShadowToast.getTextOfLatestToast())
        // The item under development shows a toast and starts no screen.
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun menuDependsOnRoleAndOrgLevel() {
        val salesman = signInHome(BackendStub.SALESMAN_PHONE)
        assertEquals(listOf("代开商户", "发展商户", "我的商户"), names(salesman))
        // A salesman's first card hides the yesterday line but keeps its space.
        assertEquals(View.INVISIBLE, card(salesman, 0, R.id.home_trade_tv_yesterday_title_number).visibility)
        // Only his shops count: 368.50 + 215.00 = 583.50.
        assertEquals("¥583.50", card(salesman, 0, R.id.home_trade_tv_today_number).text) // only his shops

        // a service provider of the level-2 org sees every item but "我的活动"
        BackendStub.state.accounts.add(Account(phone = "13800000009", userId = "U1009", name = "蓝湾", role = "0", org = "O2", checkStatus = "00"))
        val lvl2 = signInHome("13800000009")
        assertEquals(BackendStub.state.menus.sortedBy { it.menuSort }.map { it.menuName } - "我的活动", names(lvl2))
    }

    /** Answers the home tab's location request with a denial, as the system's permission dialog does. */
    private fun denyLocation(main: Activity) {
        val asked = shadowOf(main).lastRequestedPermission
        // The home tab asks for fine location alone.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        // Feeds a denial back through the activity, as the system dialog would, then idles so the
        // fragment reacts.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        AppHost.idle()
    }

    @Test
    fun locationDenialsShowTheirDialogsAndUserinfoEventReloads() {
        val main = AppHost.signIn()
        // denied once: the system may still ask again
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        denyLocation(main)
        assertTrue(AppHost.visibleTexts(main).contains("拒绝相关权限将导致部分功能无法进行正常操作"))
        AppHost.dialogs().forEach { it.dismiss() }
        // asked again on the next start and denied with "don't ask again": only the settings can grant it now
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false)
        val again = AppHost.launch(MainCoreActivity::class.java)
        // Drops the starts already queued on this activity, so follow sees only what the denial
        // opens.
        shadowOf(again).clearNextStartedActivities()
        denyLocation(again)
        val settings = AppHost.follow(again)!! // EasyPermissions' settings dialog
        assertTrue(AppHost.visibleTexts(settings).containsAll(listOf("温馨提示", "前往设置")))
        // No location arrived, so the latitude keeps the zero set in reset.
        assertEquals(0.0, XsConstant.AppConfig.mLocation.latitude, 0.0)

        AppHost.waitUntil { XsConstant.AppConfig.busContact == "林海" }
        BackendStub.state.orgs.first { it.id == "O1" }.busContact = "林小海"
        // Posting "userinfo" on the default EventBus makes the home tab fetch the profile again
        // and pick up the edited contact.
        EventBus.getDefault().post("userinfo")
        AppHost.waitUntil { XsConstant.AppConfig.busContact == "林小海" }
        assertFalse(main.isFinishing)
    }
}
