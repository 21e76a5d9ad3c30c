/*
 * Robolectric tests that drive AgentSmallAuthActivity against BackendStub: they sign in, open the
 * screen for a shop, fill it by typing, photo capture, the region picker and a bank-card lookup,
 * then submit. After submitting they check the next activity and the stub's stored merchant. The
 * reset before each test clears dialogs, the DataCacheManager draft and toasts, grants camera,
 * storage and location permissions, and sets an enabled GPS provider with a fixed last fix. The
 * helpers below are how every test talks to the screen: tap, shootId, pickRegion, close and
 * submit. Tests that need a prefilled form must call draft before open, because the screen reads
 * the cache when it starts.
 */
package com.xs.wfm.ui.agent.small

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.talnevel.camera.AuthCameraActivity
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.base.DataCacheManager
import com.xs.wfm.bean.SmallVRequest
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.stub.StubState
import com.xs.wfm.stub.put
import com.xs.wfm.stub.s
import com.xs.wfm.ui.agent.CommitStatusActivity
import com.xs.wfm.ui.agent.company.AgentCompanyAuthActivity
import com.xs.wfm.ui.agent.company.AgentCompanyStoresInfoActivity
import com.xs.wfm.ui.merchants.BusinessInformationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** 小微商户开通 and 商企审核预审 on the real-name screen, its draft, and the result page. */
class SmallMerchantOpeningTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each test starts from the same device state. inputChecksAndRefusals later turns the GPS
     * provider off to reach the location refusal, and this reset turns it back on for the next
     * test.
     */
    @Before fun reset() {
        AppHost.closeLeftovers()
        DataCacheManager.clear()
        ShadowToast.reset()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.54; longitude = 113.95 })
    }

    /**
     * System properties are process-wide, so the bank-card photo path set in openSmallMerchant
     * would otherwise still be set for later tests in the same JVM.
     */
    @After fun camera() { System.clearProperty(AuthCameraActivity.PROPERTY_PHOTO) }

    /**
     * The shadow clock moves one second before each click, so consecutive taps are spaced apart in
     * SystemClock time. idle() then runs the work the click posted before the test goes on.
     */
    private fun tap(v: View) { ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); v.performClick(); AppHost.idle() }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    /**
     * Picks the most recently added dialog that contains the view. last throws
     * NoSuchElementException when no open dialog has it, which fails the test at once.
     */
    private fun dialogWith(id: Int): Dialog = AppHost.dialogs().last { it.findViewById<View>(id) != null }
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()
    private fun sample(name: String) = File(StubState.dir(), "samples/$name")
    /**
     * The !! makes a missing shop throw instead of returning null.
     */
    private fun profile(shopId: String) = BackendStub.state.merchant(shopId)!!.profile

    /** Opens the real-name screen with the extras BusinessInformationInitActivity puts; waits for the prefill answer. */
    private fun open(shopId: String, type: String, ready: (AgentSmallAuthActivity) -> Boolean): AgentSmallAuthActivity {
        // Only shop type "E" maps to "company_all". Every other type maps to "small_v", the value
        // openSmallMerchant later expects to be forwarded.
        val process = if (type == "E") "company_all" else "small_v"
        val a = AppHost.launch(AgentSmallAuthActivity::class.java, Intent(app, AgentSmallAuthActivity::class.java)
            .putExtra("shopId", shopId).putExtra("shopProperty", type).putExtra("process_type", process))
        // Each caller passes its own readiness check, such as the button label or a prefilled
        // field, because the prefill answer arrives asynchronously.
        AppHost.waitUntil { ready(a) }
        return a
    }

    /** A form left earlier for the shop, as the screen keeps it. */
    private fun draft(shopId: String, certEndTime: String = "20400101") = SmallVRequest(shopId = shopId, shopProperty = "T",
        shopName = "晨光文具店", name = "陈晓", idNo = "440304199203154566", frontOfIdCard = BackendStub.url("files/sample_idcard.png"),
        backOfIdCard = BackendStub.url("files/sample_idcard.png"), certStartTime = "20200101", certEndTime = certEndTime,
        certAddress = "科技园路1号", province = "440000", provinceName = "广东省", city = "440300", cityName = "深圳市",
        district = "440305", districtName = "南山区", cardType = "DC", cardNo = "6217001234567891", bankName = "中国建设银行",
        bankCode = "CCB", bankNo = "105100000017", parentBankNo = "105100000017", mobile = "13911112222")
        .also { DataCacheManager.update("small_v_$shopId", it) }

    /** An ID side: tap its frame, 拍照 in the chooser; the system camera writes the sample photo. */
    private fun shootId(a: AgentSmallAuthActivity, frame: Int) {
        tap(a.findViewById(frame))
        tap(dialogWith(R.id.tv_take_photo).findViewById(R.id.tv_take_photo))
        // The chooser must have asked for an image-capture intent. If nothing was started for a
        // result, reading .intent fails here.
        val asked = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.action)
        // The result is delivered with a null data intent, so the sample must already be at the
        // cache path before receiveResult. The OCR-filled fields the tests wait for come from this
        // file.
        sample("idcard.png").copyTo(File(a.cacheDir, "photo.jpg"), overwrite = true)
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, null)
    }

    /** Picks province, city and county in the address picker. */
    private fun pickRegion(a: AgentSmallAuthActivity, vararg names: String) {
        tap(a.findViewById(R.id.ll_id_region))
        val pop = a.supportFragmentManager.findFragmentByTag("region") as DialogFragment
        for (name in names) {
            // Reset for every level, so an index found for the province is never reused for the
            // city.
            var at = -1
            AppHost.waitUntil {
                // The options list is the second child of the popup's root view. Each level loads
                // asynchronously, so the lookup is polled until the wanted name appears in the
                // adapter.
                val list = (pop.view as ViewGroup?)?.getChildAt(1) as ListView?
                at = (0 until (list?.count ?: 0)).firstOrNull { list!!.adapter.getItem(it) == name } ?: -1
                at >= 0
            }
            ((pop.view as ViewGroup).getChildAt(1) as ListView).performItemClick(null, at, 0)
        }
        // Waits for the popup to remove itself after the last level. Callers must therefore pass
        // names down to the final level, as both tests do with three.
        AppHost.waitUntil { !pop.isAdded }
    }

    /** Leaves the screen (it keeps the draft as it goes). */
    private fun close(a: Activity) {
        // finish only marks the activity as finishing. The explicit destroy call runs onDestroy
        // now, so the draft save is done before the test reads the cache.
        a.finish()
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a)
    }

    /** Submits and waits for the next app screen. */
    private fun submit(a: AgentSmallAuthActivity): Activity {
        tap(a.findViewById(R.id.btn_next_step))
        var next: Activity? = null
        // next is set inside the predicate. Once waitUntil returns, it holds whatever activity
        // AppHost.follow reported.
        AppHost.waitUntil { AppHost.follow(a)?.also { next = it } != null }
        return next!!
    }

    /**
     * Full small-merchant path for shop M1003 with type "T": the company header stays hidden, and
     * the front photo fills name, ID number and address. The back photo fills the end date, which
     * is then replaced by the long-term option.
     */
    @Test fun openSmallMerchant() {
        AppHost.signIn()
        val a = open("M1003", "T") { it.text(R.id.btn_next_step) == "下一步" }
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_company_head).visibility)
        a.type(R.id.et_shop_name, "晨光文具店")
        shootId(a, R.id.cv_auth_front_pic)
        AppHost.waitUntil { a.text(R.id.et_id_name) == "陈晓" }
        assertEquals("440304199203154566", a.text(R.id.et_id_no).replace(" ", ""))
        assertEquals("广东省深圳市南山区科技园路1号", a.text(R.id.et_id_address))
        shootId(a, R.id.cv_auth_back_pic)
        AppHost.waitUntil { a.text(R.id.tv_id_end_time) == "20400101" }
        assertEquals("重新上传", a.text(R.id.tv_back_upload))
        pickRegion(a, "广东省", "深圳市", "南山区")
        assertEquals("广东省深圳市南山区", a.text(R.id.tv_id_region))
        tap(a.findViewById(R.id.ll_id_start_time))
        assertEquals("生效时间", dialogWith(R.id.tv_bill_confirm).findViewById<TextView>(R.id.tv_title).text)
        tap(dialogWith(R.id.tv_bill_confirm).findViewById(R.id.tv_bill_confirm))
        // Confirming the start-date dialog without moving the wheel keeps today's date, shown in
        // yyyy.MM.dd form.
        assertEquals(SimpleDateFormat("yyyy.MM.dd").format(Date()), a.text(R.id.tv_id_start_time))
        tap(a.findViewById(R.id.ll_id_end_time))
        tap(dialogWith(R.id.tv_v2).findViewById(R.id.tv_v2))
        assertEquals("长期", a.text(R.id.tv_id_end_time))
        // bank card from the card camera
        System.setProperty(AuthCameraActivity.PROPERTY_PHOTO, sample("bankcard.png").path)
        tap(a.findViewById(R.id.ic_camera))
        // Implicit intents started by the screen have no component. The first explicit one is the
        // card-camera launch, which is run for real so that it reads PROPERTY_PHOTO.
        val asked = generateSequence { shadowOf(a).nextStartedActivity }.first { it.component != null }
        val camera = AppHost.launch(AuthCameraActivity::class.java, asked)
        // The camera's own result code is passed back with no data, and the bank name is then
        // filled from the recognised card.
        shadowOf(a).receiveResult(asked, shadowOf(camera).resultCode, null)
        AppHost.waitUntil { a.text(R.id.tv_bank_name) == "中国建设银行" }
        a.type(R.id.et_card_phone, "13911112222")
        tap(a.findViewById(R.id.iv_tip))
        assertTrue(dialogWith(R.id.tv_hint).findViewById<TextView>(R.id.tv_hint).text.contains("预留手机号"))
        tap(dialogWith(R.id.tv_ok).findViewById(R.id.tv_ok))
        assertTrue(AppHost.dialogs().none { it.findViewById<View>(R.id.tv_ok) != null })

        // On submit, the screen forwards process type, shop id, type and name to the stores screen
        // and finishes itself. The stub records applyStatus "3" and stores the long-term end date
        // as the literal label.
        val next = submit(a)
        assertTrue(next is AgentCompanyStoresInfoActivity)
        assertEquals(listOf("small_v", "M1003", "T", "晨光文具店"),
            listOf("process_type", "shopId", "shopProperty", "shopName").map { next.intent.getStringExtra(it) })
        assertTrue(a.isFinishing)
        val m = BackendStub.state.merchant("M1003")!!
        assertEquals(listOf("3", "晨光文具店"), listOf(m.applyStatus, m.shopName))
        assertEquals(listOf("陈晓", "440304199203154566", "440305", "长期", "6217001234567891", "13911112222"),
            listOf("name", "idNo", "district", "certEndTime", "cardNo", "mobile").map { m.profile.s(it) })
    }

    /**
     * With isSupportEngagePic set to "N", the button reads 提交 and submission ends on
     * CommitStatusActivity instead of the stores screen.
     */
    @Test fun draftKeptThenSubmittedToResultPage() {
        AppHost.signIn()
        BackendStub.edit { merchant("M1003")!!.profile.put("isSupportEngagePic", "N") }
        draft("M1003")
        val first = open("M1003", "T") { it.text(R.id.et_shop_name) == "晨光文具店" }
        assertEquals(listOf("陈晓", "广东省深圳市南山区", "20400101", "中国建设银行"),
            listOf(R.id.et_id_name, R.id.tv_id_region, R.id.tv_id_end_time, R.id.tv_bank_name).map { first.text(it) })
        assertEquals("提交", first.text(R.id.btn_next_step))
        first.type(R.id.et_shop_name, "晨光文具二店")
        close(first)
        // After close, the cached draft has the edited shop name and still has fields the user
        // never touched, such as bankCode.
        assertEquals("晨光文具二店", DataCacheManager.get("small_v_M1003")!!.shopName)
        assertEquals("CCB", DataCacheManager.get("small_v_M1003")!!.bankCode)

        val a = open("M1003", "T") { it.text(R.id.et_shop_name) == "晨光文具二店" }
        val result = submit(a)
        assertTrue(result is CommitStatusActivity)
        // A successful submit removes the draft from the cache.
        assertNull(DataCacheManager.get("small_v_M1003"))
        assertEquals("晨光文具二店", BackendStub.state.merchant("M1003")!!.shopName)
        val texts = AppHost.visibleTexts(result)
        assertTrue(texts.containsAll(listOf("小微商户开通", "商户已开通", "请告知商户登录晨光APP 完成人脸验证以便开通商家服务")))
        // The complete button opens BusinessInformationActivity for the same shop and type, and
        // closes the result page.
        tap(result.findViewById(R.id.btn_auth_complete))
        val info = shadowOf(result).nextStartedActivity
        assertEquals(BusinessInformationActivity::class.java.name, info.component!!.className)
        assertEquals(listOf("M1003", "T"), listOf(info.getStringExtra("shop_id"), info.getStringExtra("shop_type")))
        assertTrue(result.isFinishing)
    }

    @Test fun inputChecksAndRefusals() {
        AppHost.signIn()
        val a = open("M1003", "T") { it.text(R.id.btn_next_step) == "下一步" }
        // Checks run in a fixed order: shop name first, then the front photo. Each tap shows only
        // the first failure.
        tap(a.findViewById(R.id.btn_next_step))
        assertEquals("请输入店铺名称", toast())
        a.type(R.id.et_shop_name, "晨光文具店")
        tap(a.findViewById(R.id.btn_next_step))
        assertEquals("请上传身份证人像照", toast())
        // An 8-digit number is rejected synchronously when the bank-name row is tapped, so the
        // toast is asserted straight away.
        a.type(R.id.et_card_no, "62170012")
        tap(a.findViewById(R.id.ll_bank_name))
        assertEquals("请输入正确的银行卡号", toast())
        // This 16-digit number passes the local check. The lookup reply arrives asynchronously,
        // hence the wait, and the bank name stays empty after the refusal.
        a.type(R.id.et_card_no, "5528011234567890")
        tap(a.findViewById(R.id.ll_bank_name))
        AppHost.waitUntil { toast() == "请绑定借记卡" }
        assertEquals("", a.text(R.id.tv_bank_name))

        // a full form whose ID has expired: GPS off, no network, then the server's refusal
        close(a)
        // An end date of 20200101 gives a form that is complete but has an expired ID.
        draft("M1003", certEndTime = "20200101")
        // A filled phone field is the sign that the draft has been loaded.
        val b = open("M1003", "T") { it.text(R.id.et_card_phone).isNotEmpty() }
        // The GPS check comes before the network check. The provider is turned back on before the
        // network is removed, so each refusal is reached on its own.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        tap(b.findViewById(R.id.btn_next_step))
        assertEquals("需要开启定位权限，请您开启定位权限配置！", toast())
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The current network info is saved so that it can be restored before the server
        // round-trip.
        val network = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        tap(b.findViewById(R.id.btn_next_step))
        assertEquals("暂无网络，请连接网络", toast())
        shadowOf(cm).setActiveNetworkInfo(network)
        tap(b.findViewById(R.id.btn_next_step))
        // The server refusal arrives asynchronously. The button becomes usable again, no screen
        // follows, and the stub's applyStatus stays at "2".
        AppHost.waitUntil { toast() == "身份证已过期" }
        assertTrue(b.findViewById<View>(R.id.btn_next_step).isEnabled)
        assertNull(AppHost.follow(b))
        assertEquals("2", BackendStub.state.merchant("M1003")!!.applyStatus)
    }

    @Test fun frontPhotoOfAnotherPersonRefusedOnceVerified() {
        AppHost.signIn()
        // The stored ID number differs from the one recognised from the sample photo,
        // 440304199203154566. Because the profile is already verified, the ID field is disabled
        // and the photo is refused.
        BackendStub.edit { merchant("M1001")!!.profile.put("idNo", "11010519491231002X") }
        val a = open("M1001", "T") { it.text(R.id.et_id_name) == "周强" }
        assertFalse(a.findViewById<View>(R.id.et_id_no).isEnabled)
        shootId(a, R.id.cv_auth_front_pic)
        AppHost.waitUntil { toast() == "身份信息不一致" }
        // After the refusal the stored name stays, and the front frame's label goes back to the
        // upload prompt.
        assertEquals(listOf("周强", "点击上传"), listOf(a.text(R.id.et_id_name), a.text(R.id.tv_front_upload)))
    }

    /**
     * Pre-review for company shop M1002 with type "E": the header is shown and the button reads
     * 下一步. A 19-digit card number is looked up to its bank.
     */
    @Test fun companyPreReview() {
        AppHost.signIn()
        val a = open("M1002", "E") { it.text(R.id.et_id_name) == "刘洋" }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_company_head).visibility)
        assertEquals("下一步", a.text(R.id.btn_next_step))
        pickRegion(a, "浙江省", "杭州市", "西湖区")
        a.type(R.id.et_card_no, "6222021234567890123")
        tap(a.findViewById(R.id.ll_bank_name))
        AppHost.waitUntil { a.text(R.id.tv_bank_name) == "中国工商银行" }
        a.type(R.id.et_card_phone, "13911112222")
        // still under review on the server: refused, the screen stays
        tap(a.findViewById(R.id.btn_next_step))
        // While the stub keeps the shop's original applyStatus, submitting is refused and no
        // screen follows. Setting it to "0" lets the same form go through.
        AppHost.waitUntil { toast() == "资料审核中，请勿重复提交" }
        assertNull(AppHost.follow(a))
        BackendStub.edit { merchant("M1002")!!.applyStatus = "0" }
        val next = submit(a)
        assertTrue(next is AgentCompanyAuthActivity)
        assertEquals(listOf("company_all", "M1002", "E", "味道餐厅"),
            listOf("process_type", "shopId", "shopProperty", "shopName").map { next.intent.getStringExtra(it) })
        // The picked district, 西湖区, is stored as code 330106, and the stub's profile is marked
        // with isauth "1".
        assertEquals(listOf("1", "330106", "13911112222"), listOf("isauth", "district", "mobile").map { profile("M1002").s(it) })
    }

    /**
     * Launches the result page directly with only title, status and shopId extras, one page per
     * status.
     */
    @Test fun resultPageByStatus() {
        fun page(status: String) = AppHost.launch(CommitStatusActivity::class.java, Intent(app, CommitStatusActivity::class.java)
            .putExtra("title", "商户信息").putExtra("status", status).putExtra("shopId", "M1002"))
        val company = page("1")
        assertTrue(AppHost.visibleTexts(company).containsAll(listOf("商户信息", "信息已提交成功")))
        assertTrue(company.text(R.id.tv_desc_auth_status).startsWith("平台审核预计1-3个工作日"))
        tap(company.findViewById(R.id.uen_iv_back))
        val info = shadowOf(company).nextStartedActivity
        // The type "E" is not among the extras, yet the back arrow starts the information screen
        // with it for M1002.
        assertEquals(listOf("M1002", "E"), listOf(info.getStringExtra("shop_id"), info.getStringExtra("shop_type")))
        assertTrue(company.isFinishing)
        val change = page("2")
        // With status "2", the complete button closes the page and starts nothing.
        tap(change.findViewById(R.id.btn_auth_complete))
        assertTrue(change.isFinishing)
        assertNull(shadowOf(change).nextStartedActivity)
        val other = page("")
        // A status that is neither "1" nor "2" hides the status description.
        assertEquals(View.GONE, other.findViewById<View>(R.id.tv_desc_auth_status).visibility)
    }
}
