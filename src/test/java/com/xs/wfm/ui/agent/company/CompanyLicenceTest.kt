package com.xs.wfm.ui.agent.company

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.xs.wfm.AppHost
import com.xs.wfm.R
import com.xs.wfm.base.DataCacheManager
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.stub.Merchant
import com.xs.wfm.stub.StubState
import com.xs.wfm.stub.jsonOf
import com.xs.wfm.stub.put
import com.xs.wfm.stub.s
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileInputStream
import java.net.URL
import java.time.Duration
import java.time.LocalDate

/** Shared steps of the company onboarding tests: a new enterprise merchant, taps, photos, pickers. */
object Company {
    const val SHOP = "M1009"
    val app get() = RuntimeEnvironment.getApplication()

    fun reset() {
        BackendStub.reset()
        AppHost.closeLeftovers()
        DataCacheManager.clear()
        ShadowToast.reset()
    }

    /** An enterprise merchant whose owner part is done (companyPre), with these profile fields. */
    fun newCompany(vararg profile: Pair<String, String>) = BackendStub.edit {
        merchants.add(Merchant(shopId = SHOP, shopName = "青禾咖啡", nickName = "青禾", mobile = "13911110009", org = "O1",
            shopType = "E", profile = jsonOf("isauth" to "1", *profile)))
    }

    fun profile(shopId: String = SHOP) = BackendStub.state.merchant(shopId)!!.profile

    fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, String?>): T =
        AppHost.launch(cls, Intent(app, cls).apply { extras.forEach { putExtra(it.first, it.second) } })

    fun tap(v: View) { ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); v.performClick(); AppHost.idle() }
    fun Activity.tap(id: Int) = tap(findViewById<View>(id))
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    fun Activity.enabled(id: Int) = findViewById<View>(id).isEnabled
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun permit(vararg perms: String) = shadowOf(app).grantPermissions(*perms)

    private var picked = 0

    /** Taps v, then [choose] in the photo dialog; the album answers with the sample photo. */
    fun pick(a: Activity, v: Int, choose: Int, sample: String) {
        tap(a.findViewById(v))
        tap(AppHost.dialogs().last().findViewById(choose))
        val asked = generateSequence { shadowOf(a).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_PICK }
        val uri = Uri.parse("content://media/external/images/media/${++picked}")
        shadowOf(a.contentResolver).registerInputStream(uri, FileInputStream(File(StubState.dir(), "samples/$sample")))
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(uri))
        AppHost.idle()
    }

    /** Taps v, starts the app screen it asks for with a result (prep may add extras), runs act on it, hands back its result. */
    fun forResult(a: Activity, v: Int, prep: (Intent) -> Unit = {}, act: (Activity) -> Unit = {}) {
        tap(a.findViewById(v))
        val asked = generateSequence { shadowOf(a).nextStartedActivityForResult }.first { it.intent.component != null }
        shadowOf(a).nextStartedActivity // the same start, off the other queue
        prep(asked.intent)
        val screen = AppHost.launch(Class.forName(asked.intent.component!!.className).asSubclass(Activity::class.java), asked.intent)
        act(screen)
        shadowOf(a).receiveResult(asked.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        AppHost.idle()
    }

    fun <T : View> find(v: View, cls: Class<T>, test: (T) -> Boolean = { true }): List<T> =
        (if (cls.isInstance(v) && v.visibility == View.VISIBLE && test(cls.cast(v)!!)) listOf(cls.cast(v)!!) else emptyList()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { find(g.getChildAt(it), cls, test) } } ?: emptyList())

    /** The picker showing now (the dialog with wheels), once its list has loaded. */
    fun picker(): Dialog {
        AppHost.waitUntil { AppHost.dialogs().any { d -> find(d.window!!.decorView, NumberPicker::class.java).isNotEmpty() } }
        return AppHost.dialogs().last { d -> find(d.window!!.decorView, NumberPicker::class.java).isNotEmpty() }
    }

    fun Dialog.wheels() = find(window!!.decorView, NumberPicker::class.java)
    fun Dialog.button(text: String) = find(window!!.decorView, TextView::class.java) { it.text.toString() == text }.single()

    /** Moves the wheel to the row showing label, as a finger would. */
    fun spin(w: NumberPicker, label: String) {
        val old = w.value
        w.value = w.displayedValues.indexOf(label).also { check(it >= 0) { "$label not in ${w.displayedValues.toList()}" } }
        shadowOf(w).onValueChangeListener.onValueChange(w, old, w.value)
    }

    /** Denies the last permission request of a: first for good (settings dialog), then once (an explanation). */
    fun deny(a: Activity): List<String> {
        val asked = shadowOf(a).lastRequestedPermission
        fun answer() = a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }).also { AppHost.idle() }
        answer()
        val settings = AppHost.follow(a)!! // EasyPermissions' settings dialog screen
        val texts = AppHost.visibleTexts(settings)
        AppHost.dialogs().forEach { it.dismiss() }
        asked.requestedPermissions.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        answer()
        return (texts + AppHost.visibleTexts(a)).also { AppHost.dialogs().forEach { it.dismiss() } }
    }
}

@RunWith(RobolectricTestRunner::class)
class CompanyLicenceTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.startBackend() }
    }

    @Before fun reset() = Company.reset()

    /** Opens the licence step as AgentSmallAuthActivity does after the owner part (company_all). */
    private fun licence(): AgentCompanyAuthActivity {
        AppHost.signIn()
        val auth = Company.open(AgentCompanyAuthActivity::class.java, "process_type" to "company_all", "shopId" to Company.SHOP,
            "shopProperty" to "E", "shopName" to "青禾咖啡")
        AppHost.waitUntil { with(Company) { auth.text(R.id.tv_shop_name) } == "青禾咖啡" }
        return auth
    }

    private fun locate(gps: Boolean = true) {
        val lm = shadowOf(Company.app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, gps)
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.54; longitude = 113.95 })
    }

    @Test fun licenceFromPhotoPickersAndLocationThenStores() = with(Company) {
        newCompany()
        val auth = licence()
        permit(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
        assertFalse(auth.enabled(R.id.btn_next_step))
        pick(auth, R.id.cv_business_license, R.id.btn_auth_album, "license.png")
        AppHost.waitUntil { auth.text(R.id.et_social_credit_code).isNotEmpty() }
        assertEquals("上传成功", toast())
        assertEquals(listOf("小鹿花艺工作室", "92440300MA5GXL0001", "2020-06-01 - 长期"),
            listOf(auth.text(R.id.et_business_license_name), auth.text(R.id.et_social_credit_code), auth.text(R.id.tv_business_term)))

        auth.tap(R.id.ll_business_type) // the industry list loads, then the picker opens
        val mcc = picker()
        val (w1, w2, w3) = mcc.wheels()
        spin(w1, "零售"); spin(w2, "便利店超市"); spin(w3, "超市")
        tap(mcc.button("确定"))
        assertEquals("超市", auth.text(R.id.tv_business_type))

        auth.tap(R.id.ll_settlement_account_type)
        val types = picker()
        spin(types.findViewById(R.id.options1), "对公账户")
        tap(types.findViewById(R.id.tv_confirm))
        assertEquals("对公账户", auth.text(R.id.tv_settlement_account_type))
        assertFalse(auth.shown(R.id.ll_private_no_legal_person))
        assertTrue(auth.enabled(R.id.btn_next_step))

        locate()
        auth.tap(R.id.btn_next_step)
        AppHost.waitUntil { auth.isFinishing }
        val stores = AppHost.follow(auth) as AgentCompanyStoresInfoActivity
        assertEquals(listOf("company_all", "3", "青禾咖啡"), listOf("process_type", "settleAccountType", "shopName").map { stores.intent.getStringExtra(it) })
        assertTrue(AppHost.visibleTexts(stores).contains("门店信息"))
        assertEquals(listOf("小鹿花艺工作室", "92440300MA5GXL0001", "5411", "2020-06-01", "长期", "3", "22.54", "0"),
            listOf("busLicName", "busLicNum", "mccCode", "busLicValidationStart", "busLicValidation", "settleAccountType", "latitude", "spotCheckStatus")
                .map { profile().s(it) })
        assertNull(DataCacheManager.get("buss_license_${SHOP}"))
    }

    @Test fun termDialogWrongPhotoNetworkAndGps() = with(Company) {
        newCompany("mccCode" to "5812")
        val auth = licence()
        assertEquals("中餐厅", auth.text(R.id.tv_business_type))
        permit(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
        pick(auth, R.id.cv_business_license, R.id.btn_auth_album, "idcard.png")
        AppHost.waitUntil { toast() == "未识别到营业执照信息，请重新拍摄" }
        assertFalse(auth.shown(R.id.ll_business_license_contents))

        auth.tap(R.id.ll_business_term)
        val term = picker()
        tap(term.findViewById(R.id.tv_bill_confirm))
        assertEquals("请选择经营期限时间", toast())
        assertTrue(term.isShowing)
        val day = LocalDate.now()
        tap(term.findViewById(R.id.ll_start_time))
        spin(term.findViewById(R.id.year), "2021年")
        tap(term.findViewById(R.id.ll_end_time))
        spin(term.findViewById(R.id.year), "2041年")
        assertEquals(listOf(day.withYear(2021).toString(), day.withYear(2041).toString()),
            listOf(R.id.tv_start_time, R.id.tv_end_time).map { term.findViewById<TextView>(it).text.toString() })
        tap(term.findViewById(R.id.tv_long_time))
        tap(term.findViewById(R.id.tv_bill_confirm))
        assertFalse(term.isShowing)
        assertEquals("${day.withYear(2021)} - 长期", auth.text(R.id.tv_business_term))

        pick(auth, R.id.cv_business_license, R.id.btn_auth_album, "license.png")
        AppHost.waitUntil { auth.text(R.id.et_business_license_name) == "小鹿花艺工作室" }
        auth.tap(R.id.ll_settlement_account_type)
        tap(picker().findViewById(R.id.tv_confirm)) // with no saved type it opens on 对私非法人
        assertEquals("对私非法人", auth.text(R.id.tv_settlement_account_type))
        assertTrue(auth.shown(R.id.ll_private_no_legal_person))
        assertFalse(auth.enabled(R.id.btn_next_step)) // the handler part is missing

        auth.tap(R.id.ll_settlement_account_type)
        val types = picker()
        spin(types.findViewById(R.id.options1), "对私法人")
        tap(types.findViewById(R.id.tv_confirm))
        assertTrue(auth.enabled(R.id.btn_next_step))
        auth.type(R.id.et_social_credit_code, "")
        assertFalse(auth.enabled(R.id.btn_next_step))
        auth.type(R.id.et_social_credit_code, "92440300MA5GXL0001")

        val cm = shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java))
        val net = app.getSystemService(android.net.ConnectivityManager::class.java).activeNetworkInfo
        cm.setActiveNetworkInfo(null)
        auth.tap(R.id.btn_next_step)
        assertEquals("暂无网络，请连接网络", toast())
        cm.setActiveNetworkInfo(net)
        locate(gps = false)
        auth.tap(R.id.btn_next_step)
        assertEquals("需要开启定位权限，请您开启定位权限配置！", toast())
        assertNull(profile().s("busLicNum"))
    }

    @Test fun handlerPhotosTemplateLetterAndRefusal() = with(Company) {
        newCompany("mccCode" to "5812")
        val auth = licence()
        permit(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
        pick(auth, R.id.cv_business_license, R.id.btn_auth_album, "license.png")
        AppHost.waitUntil { auth.text(R.id.et_business_license_name).isNotEmpty() }
        auth.tap(R.id.ll_settlement_account_type)
        tap(picker().findViewById(R.id.tv_confirm))
        pick(auth, R.id.cv_auth_front_pic, R.id.tv_album, "idcard.png")
        AppHost.waitUntil { auth.text(R.id.et_id_name) == "陈晓" }
        assertEquals("440304 19920315 4566", auth.text(R.id.et_id_no))
        pick(auth, R.id.cv_auth_back_pic, R.id.tv_album, "idcard.png")
        AppHost.waitUntil { !auth.shown(R.id.tv_back) }
        assertFalse(auth.enabled(R.id.btn_next_step)) // no signed letter yet

        ShadowDownloadManager.reset()
        auth.tap(R.id.tv_authorization_template)
        val dm = shadowOf(app.getSystemService(DownloadManager::class.java))
        val request = shadowOf(dm.getRequest(0))
        assertTrue(request.uri.toString().endsWith("/files/authorization_template.pdf"))
        val saved = File(request.destination.path!!)
        assertTrue(saved.path.endsWith("/XsDownload/authorization_template.pdf"))
        saved.writeBytes(URL(request.uri.toString()).readBytes()) // the system's download, done
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        AppHost.idle()
        assertEquals("已下载到手机路径：${saved.path}", toast())
        val view = shadowOf(app).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "application/pdf"), listOf(view.action, view.type))
        assertEquals("%PDF", String(app.contentResolver.openInputStream(view.data!!)!!.readBytes().copyOf(4)))

        pick(auth, R.id.cv_authorization_pic, R.id.btn_auth_album, "bankcard.png")
        AppHost.waitUntil { auth.shown(R.id.tv_retransmission_authorization) }
        assertTrue(auth.enabled(R.id.btn_next_step))
        auth.type(R.id.et_id_name, "")
        assertFalse(auth.enabled(R.id.btn_next_step))
        auth.type(R.id.et_id_name, "陈晓")
        auth.type(R.id.et_id_no, "440304199203154567")
        locate()
        auth.tap(R.id.btn_next_step)
        AppHost.waitUntil { toast() == "经办人身份证号码有误" }
        AppHost.waitUntil { auth.enabled(R.id.btn_next_step) }
        assertFalse(auth.isFinishing)
        auth.type(R.id.et_id_no, "440304199203154566")
        auth.tap(R.id.btn_next_step)
        AppHost.waitUntil { auth.isFinishing }
        assertTrue(AppHost.follow(auth) is AgentCompanyStoresInfoActivity)
        assertEquals(listOf("2", "陈晓", "440304199203154566", "广东省深圳市南山区科技园路1号", "20400101"),
            listOf("settleAccountType", "shopPer", "certNo", "certNoAddress", "certNoValidation").map { profile().s(it) })
        assertTrue(listOf("nonPerFrontOfIdCard", "nonPerBackOfIdCard", "authorizationUrl").all { profile().s(it)!!.contains("/files/") })
    }

    @Test fun savedRecordDraftAndDeniedPermissions() = with(Company) {
        AppHost.signIn()
        // 营业执照 rejected (spot check "4"), reopened from 商户信息 as BusinessVerifyFragment does
        val auth = open(AgentCompanyAuthActivity::class.java, "process_type" to "company_single", "shopId" to "M1002",
            "shopProperty" to "E", "spotCheckStatus" to "4", "shopName" to "味道餐厅")
        AppHost.waitUntil { auth.text(R.id.et_business_license_name).isNotEmpty() }
        assertEquals(listOf("味道餐饮管理有限公司", "91330106MA2H7WD01K", "20190315 - 20390314", "对公账户", "中餐厅", "提交"),
            listOf(R.id.et_business_license_name, R.id.et_social_credit_code, R.id.tv_business_term, R.id.tv_settlement_account_type,
                R.id.tv_business_type, R.id.btn_next_step).map { auth.text(it) })
        auth.tap(R.id.ll_settlement_account_type)
        tap(picker().findViewById(R.id.tv_confirm)) // the picker opens on the saved type
        assertEquals("对公账户", auth.text(R.id.tv_settlement_account_type))
        permit(Manifest.permission.ACCESS_FINE_LOCATION)
        locate()
        auth.tap(R.id.btn_next_step)
        AppHost.waitUntil { toast() == "资料审核中，请勿重复提交" }
        BackendStub.edit { profile("M1002").put("spotCheckStatus", "2") }
        AppHost.waitUntil { auth.enabled(R.id.btn_next_step) }
        auth.tap(R.id.btn_next_step)
        AppHost.waitUntil { auth.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(auth).resultCode)
        assertNull(AppHost.follow(auth))
        assertEquals("0", profile("M1002").s("spotCheckStatus"))

        newCompany()
        val first = open(AgentCompanyAuthActivity::class.java, "process_type" to "company_all", "shopId" to SHOP, "shopProperty" to "E", "shopName" to "青禾咖啡")
        AppHost.waitUntil { first.text(R.id.tv_shop_name).isNotEmpty() }
        first.tap(R.id.cv_business_license)
        val texts = deny(first)
        assertTrue(texts.containsAll(listOf("温馨提示", "前往设置", app.getString(R.string.denied_relevant_authority))))
        first.type(R.id.et_business_license_name, "青禾咖啡有限公司")
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(first) // left: the form is kept as a draft
        val again = open(AgentCompanyAuthActivity::class.java, "process_type" to "company_all", "shopId" to SHOP, "shopProperty" to "E", "shopName" to "青禾咖啡")
        AppHost.waitUntil { again.text(R.id.tv_shop_name).isNotEmpty() }
        assertEquals(listOf("青禾咖啡有限公司", ""), listOf(again.text(R.id.et_business_license_name), again.text(R.id.tv_business_term)))
    }
}
