/*
 * Walks the company merchant onboarding screens one at a time, each opened with the extras its
 * caller passes: AgentCompanyAuthActivity for the licence, AgentCompanyStoresInfoActivity for
 * store photos, AgentCompanyAuthSettlementActivity for the account, and
 * AgentCompanyRateAuthActivity for rates. Photos are sample files served through the shadow
 * content resolver for the ACTION_PICK the photo dialog starts. Wheel pickers are driven by
 * setting their values and calling their listener. Screens started for a result are launched by
 * hand and their result is handed back. What a screen submits is read from the merchant's profile,
 * settle card or rate in BackendStub.state.
 */
package com.xs.wfm.ui.agent.company

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.Intent
import android.graphics.Typeface
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.talnevel.camera.AuthCameraActivity
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.base.DataCacheManager
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.stub.Merchant
import com.xs.wfm.stub.StubState
import com.xs.wfm.stub.jsonOf
import com.xs.wfm.stub.put
import com.xs.wfm.stub.s
import com.xs.wfm.ui.agent.CommitStatusActivity
import com.xs.wfm.webview.WfmWebviewActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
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

/** 企业商户开通: licence, store photos, settlement account and rates, each opened as its caller opens it. */
class CompanyOnboardingTest : AppTest() {
    companion object {
        /**
         * This is the merchant id that newCompany adds; the tests also use merchants M1001 to
         * M1003, which are already in the data.
         */
        const val SHOP = "M1009"
    }

    @Before fun reset() {
        AppHost.closeLeftovers() // their drafts are written as they close
        // Drafts in DataCacheManager outlive a single screen, so clearing them keeps one test's
        // draft out of the next.
        DataCacheManager.clear()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each tap comes a second after the one before on the clock, and pending work then runs, so
     * the screen's answer is in before the next step.
     */
    private fun tap(v: View) { ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); v.performClick(); AppHost.idle() }
    private fun Activity.tap(id: Int) = tap(findViewById<View>(id))
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.enabled(id: Int) = findViewById<View>(id).isEnabled
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Grants what the photo and location steps ask for; savedLicenceDraftAndDeniedPermissions
     * denies two of them instead.
     */
    private fun permit() = shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION)
    /**
     * Throws if the merchant is not in BackendStub.state.
     */
    private fun profile(shopId: String = SHOP) = BackendStub.state.merchant(shopId)!!.profile

    /**
     * Adds a type E merchant under org O1 whose profile holds isauth 1 plus any given pairs; for
     * example, newCompany("mccCode" to "5812") also stores that mccCode.
     */
    private fun newCompany(vararg profile: Pair<String, String>) = BackendStub.edit {
        merchants.add(Merchant(shopId = SHOP, shopName = "青禾咖啡", org = "O1", shopType = "E",
            profile = jsonOf("isauth" to "1", *profile)))
    }

    /**
     * Every extra is put as a String, so a null value becomes a null String extra.
     */
    private fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, String?>): T =
        AppHost.launch(cls, Intent(app, cls).apply { extras.forEach { putExtra(it.first, it.second) } })

    /** The licence step as AgentSmallAuthActivity opens it, once its data is in. */
    private fun licence(shopId: String = SHOP, vararg extras: Pair<String, String>) = open(AgentCompanyAuthActivity::class.java,
        "process_type" to "company_all", "shopId" to shopId, "shopProperty" to "E", "shopName" to "青禾咖啡", *extras)
        .also { a -> AppHost.waitUntil { a.text(R.id.tv_shop_name).isNotEmpty() } }

    /**
     * Counts the photos picked so far, so every pick gets a content URI of its own.
     */
    private var picked = 0

    /** Taps v, then choose in the photo dialog; the album answers with the sample photo. */
    private fun pick(a: Activity, v: Int, choose: Int, sample: String) {
        tap(a.findViewById(v))
        tap(AppHost.dialogs().last().findViewById(choose))
        // Takes started-for-result intents off one by one until it reaches the ACTION_PICK the
        // album button asked for, skipping any other start before it.
        val asked = generateSequence { shadowOf(a).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_PICK }
        val uri = Uri.parse("content://media/external/images/media/${++picked}")
        // The sample file is registered as the stream behind the URI, so the screen reads the
        // sample when it opens the picked photo.
        shadowOf(a.contentResolver).registerInputStream(uri, FileInputStream(File(StubState.dir(), "samples/$sample")))
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(uri))
        AppHost.idle()
    }

    /** Taps v, starts the screen it asks for with a result (prep may add extras), runs act on it, hands back its result. */
    private fun forResult(a: Activity, v: Int, prep: (Intent) -> Unit = {}, act: (Activity) -> Unit = {}) {
        tap(a.findViewById(v))
        // The first start that names a component is the screen the tap opened for a result.
        val asked = generateSequence { shadowOf(a).nextStartedActivityForResult }.first { it.intent.component != null }
        shadowOf(a).nextStartedActivity // the same start
        prep(asked.intent)
        // The screen is launched with the very intent that was asked for, so any extras prep added
        // reach it.
        val screen = AppHost.launch(Class.forName(asked.intent.component!!.className).asSubclass(Activity::class.java), asked.intent)
        act(screen)
        // The result code and data the screen set, whether by act or by itself, go back to a
        // through receiveResult.
        shadowOf(a).receiveResult(asked.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        AppHost.idle()
    }

    /**
     * Collects v and every descendant of type cls that passes test, depth first in child order;
     * for example, all the NumberPickers under a dialog's decor view.
     */
    private fun <T : View> find(v: View, cls: Class<T>, test: (T) -> Boolean = { true }): List<T> =
        (if (cls.isInstance(v) && test(cls.cast(v)!!)) listOf(cls.cast(v)!!) else emptyList()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { find(g.getChildAt(it), cls, test) } } ?: emptyList())

    private fun Dialog.wheels() = find(window!!.decorView, NumberPicker::class.java)

    private fun picker(): Dialog {
        // Waits for any dialog that holds wheels, then takes the last such dialog, which is the
        // one just opened.
        AppHost.waitUntil { AppHost.dialogs().any { it.wheels().isNotEmpty() } }
        return AppHost.dialogs().last { it.wheels().isNotEmpty() }
    }

    private fun spin(w: NumberPicker, label: String) {
        val old = w.value
        // Setting value does not call the listener, so the change is reported to it by hand. label
        // must be one of displayedValues.
        w.value = w.displayedValues.indexOf(label)
        shadowOf(w).onValueChangeListener.onValueChange(w, old, w.value)
    }


    private fun locate() {
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Gives a fixed GPS position; its latitude of 22.54 is what the licence submission is
        // expected to store.
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location("gps").apply { latitude = 22.54; longitude = 113.95 })
    }

    /**
     * Destroys the screen through the instrumentation, so its closing path runs as it does when
     * the user leaves.
     */
    private fun leave(a: Activity) = InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a)

    @Test fun licenceFromPhotoAndPickersSubmittedWithLocation() {
        newCompany()
        AppHost.signIn()
        val auth = licence()
        permit()
        pick(auth, R.id.cv_business_license, R.id.btn_auth_album, "license.png")
        // The licence reading fills the social credit code, so its appearance marks the upload as
        // done.
        AppHost.waitUntil { auth.text(R.id.et_social_credit_code).isNotEmpty() }
        assertEquals("上传成功", toast())
        assertEquals(listOf("小鹿花艺工作室", "2020-06-01 - 长期"), listOf(auth.text(R.id.et_business_license_name), auth.text(R.id.tv_business_term)))
        auth.tap(R.id.ll_business_type) // loads the industries first
        val mcc = picker()
        // The industry picker must hold exactly three wheels; destructuring takes them in layout
        // order.
        val (w1, w2, w3) = mcc.wheels()
        spin(w1, "零售"); spin(w2, "便利店超市"); spin(w3, "超市")
        tap(find(mcc.window!!.decorView, TextView::class.java) { it.text == "确定" }.single())
        assertEquals("超市", auth.text(R.id.tv_business_type))
        auth.tap(R.id.ll_settlement_account_type)
        val types = picker()
        spin(types.findViewById(R.id.options1), "对公账户")
        tap(types.findViewById(R.id.tv_confirm))
        assertEquals("对公账户", auth.text(R.id.tv_settlement_account_type))
        // The position is set only just before submitting, and the profile must then show latitude
        // 22.54.
        locate()
        auth.tap(R.id.btn_next_step)
        AppHost.waitUntil { auth.isFinishing }
        val stores = AppHost.follow(auth) as AgentCompanyStoresInfoActivity
        // The account type chosen in the picker reaches the next screen as settleAccountType 3 and
        // is saved with the same value in the profile.
        assertEquals(listOf("company_all", "3", "青禾咖啡"), listOf("process_type", "settleAccountType", "shopName").map { stores.intent.getStringExtra(it) })
        assertEquals(listOf("小鹿花艺工作室", "92440300MA5GXL0001", "5411", "2020-06-01", "长期", "3", "22.54", "0"),
            listOf("busLicName", "busLicNum", "mccCode", "busLicValidationStart", "busLicValidation", "settleAccountType", "latitude",
                "spotCheckStatus").map { profile().s(it) })
    }

    @Test fun licenceChecksTermHandlerPhotosTemplateAndLetter() {
        newCompany("mccCode" to "5812")
        AppHost.signIn()
        val auth = licence()
        permit()
        pick(auth, R.id.cv_business_license, R.id.btn_auth_album, "idcard.png")
        // The ID card sample holds no licence, so the reading fails with a toast and the licence
        // contents stay hidden.
        AppHost.waitUntil { toast() == "未识别到营业执照信息，请重新拍摄" }
        assertFalse(auth.shown(R.id.ll_business_license_contents))
        auth.tap(R.id.ll_business_term)
        val term = picker()
        // Confirming with no start time chosen leaves the dialog open.
        tap(term.findViewById(R.id.tv_bill_confirm))
        assertEquals("请选择经营期限时间", toast())
        assertTrue(term.isShowing)
        // Both term dates keep today's month and day and only the year wheel turns, so spinning
        // the end year to 2041 shows today's date in 2041.
        val day = LocalDate.now()
        tap(term.findViewById(R.id.ll_start_time))
        spin(term.findViewById(R.id.year), "2021年")
        tap(term.findViewById(R.id.ll_end_time))
        spin(term.findViewById(R.id.year), "2041年")
        assertEquals(day.withYear(2041).toString(), term.findViewById<TextView>(R.id.tv_end_time).text.toString())
        // Choosing the open-ended end replaces the 2041 end date, so the term reads as the start
        // date followed by the long-term label.
        tap(term.findViewById(R.id.tv_long_time))
        tap(term.findViewById(R.id.tv_bill_confirm))
        assertFalse(term.isShowing)
        assertEquals("${day.withYear(2021)} - 长期", auth.text(R.id.tv_business_term))
        pick(auth, R.id.cv_business_license, R.id.btn_auth_album, "license.png")
        AppHost.waitUntil { auth.text(R.id.et_business_license_name).isNotEmpty() }
        auth.tap(R.id.ll_settlement_account_type)
        tap(picker().findViewById(R.id.tv_confirm)) // on 对私非法人 first
        assertTrue(auth.shown(R.id.ll_private_no_legal_person))
        pick(auth, R.id.cv_auth_front_pic, R.id.tv_album, "idcard.png")
        AppHost.waitUntil { auth.text(R.id.et_id_name) == "陈晓" }
        pick(auth, R.id.cv_auth_back_pic, R.id.tv_album, "idcard.png")
        AppHost.waitUntil { !auth.shown(R.id.tv_back) }
        assertFalse(auth.enabled(R.id.btn_next_step)) // no signed letter yet
        // reset clears earlier requests, so the template download is request 0.
        ShadowDownloadManager.reset()
        auth.tap(R.id.tv_authorization_template)
        val request = shadowOf(shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(0))
        assertTrue(request.uri.toString().endsWith("/files/authorization_template.pdf"))
        val saved = File(request.destination.path!!)
        // The shadow download manager fetches nothing, so the test writes the file itself and then
        // broadcasts the completion for download id 0.
        saved.writeBytes(URL(request.uri.toString()).readBytes())
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        AppHost.idle()
        assertEquals("已下载到手机路径：${saved.path}", toast())
        // After the toast the screen opens the saved file for viewing, and its first four bytes
        // must be the PDF header.
        val view = shadowOf(app).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "application/pdf"), listOf(view.action, view.type))
        assertEquals("%PDF", String(app.contentResolver.openInputStream(view.data!!)!!.readBytes().copyOf(4)))

        pick(auth, R.id.cv_authorization_pic, R.id.btn_auth_album, "bankcard.png")
        AppHost.waitUntil { auth.shown(R.id.tv_retransmission_authorization) }
        locate()
        auth.tap(R.id.btn_next_step)
        AppHost.waitUntil { auth.isFinishing }
        // With the private non-legal-person account, the profile gets account type 2 and the
        // holder data read from the ID card, and the three photos are stored as server file URLs.
        assertEquals(listOf("2", "陈晓", "440304199203154566", "20400101"),
            listOf("settleAccountType", "shopPer", "certNo", "certNoValidation").map { profile().s(it) })
        assertTrue(listOf("nonPerFrontOfIdCard", "nonPerBackOfIdCard", "authorizationUrl").all { profile().s(it)!!.contains("/files/") })
    }

    @Test fun savedLicenceDraftAndDeniedPermissions() {
        AppHost.signIn()
        // rejected (spot check "4") and reopened from 商户信息 (BusinessVerifyFragment): the saved record shows
        val auth = licence("M1002", "process_type" to "company_single", "spotCheckStatus" to "4", "shopName" to "味道餐厅")
        // M1002 has a saved record on the server, so the form fills from it and the button reads
        // as a submit.
        AppHost.waitUntil { auth.text(R.id.et_business_license_name).isNotEmpty() }
        assertEquals(listOf("味道餐饮管理有限公司", "20190315 - 20390314", "对公账户", "中餐厅", "提交"),
            listOf(R.id.et_business_license_name, R.id.tv_business_term, R.id.tv_settlement_account_type, R.id.tv_business_type,
                R.id.btn_next_step).map { auth.text(it) })
        auth.tap(R.id.ll_settlement_account_type)
        tap(picker().findViewById(R.id.tv_confirm)) // the picker opens on the saved type
        assertEquals("对公账户", auth.text(R.id.tv_settlement_account_type))
        permit()
        locate()
        auth.tap(R.id.btn_next_step)
        // The first submit is refused while the stored profile stays as seeded. Once its
        // spotCheckStatus is 2, the same submit finishes with RESULT_OK and opens nothing further.
        AppHost.waitUntil { toast() == "资料审核中，请勿重复提交" && auth.enabled(R.id.btn_next_step) }
        BackendStub.edit { profile("M1002").put("spotCheckStatus", "2") }
        auth.tap(R.id.btn_next_step)
        AppHost.waitUntil { auth.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(auth).resultCode)
        assertNull(AppHost.follow(auth))

        newCompany()
        // With these permissions denied, the camera tap asks for them, and every answer below is a
        // denial (-1, PERMISSION_DENIED).
        shadowOf(app).denyPermissions(CAMERA, WRITE_EXTERNAL_STORAGE)
        val first = licence()
        first.tap(R.id.cv_business_license)
        val asked = shadowOf(first).lastRequestedPermission
        val texts = (1..2).flatMap { // for good (a settings screen follows), then once
            first.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2) { -1 })
            AppHost.idle()
            asked.requestedPermissions.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
            // follow may give a screen opened for the denial; its texts are taken if so, otherwise
            // the licence screen's, and all open dialogs are dismissed before the next round.
            AppHost.visibleTexts(AppHost.follow(first) ?: first).also { AppHost.dialogs().forEach { d -> d.dismiss() } }
        }
        assertTrue(texts.containsAll(listOf("温馨提示", "前往设置", app.getString(R.string.denied_relevant_authority))))
        first.type(R.id.et_business_license_name, "青禾咖啡有限公司")
        leave(first) // the form is kept as a draft
        // The reopened form shows the name typed into the draft, while the term was never set and
        // stays empty.
        val again = licence()
        assertEquals(listOf("青禾咖啡有限公司", ""), listOf(again.text(R.id.et_business_license_name), again.text(R.id.tv_business_term)))
    }

    /**
     * Pairs each store photo slot with the retry label that shows once its upload is in; upload
     * walks the slots in this order.
     */
    private val slots = listOf(R.id.cv_store_pic_1 to R.id.tv_retransmission_1, R.id.cv_store_pic_2 to R.id.tv_retransmission_2,
        R.id.cv_store_pic_31 to R.id.tv_retransmission_31, R.id.cv_store_pic_32 to R.id.tv_retransmission_32,
        R.id.cv_store_pic_4 to R.id.tv_retransmission_4)

    /**
     * upload(range) fills the slots at those indices with the licence sample and waits for each
     * slot's retry label.
     */
    private fun AgentCompanyStoresInfoActivity.upload(range: IntRange) {
        for ((cv, again) in slots.slice(range)) {
            pick(this, cv, R.id.btn_auth_album, "license.png")
            AppHost.waitUntil { shown(again) }
        }
    }

    @Test fun fiveStorePhotosThenSettlement() {
        newCompany()
        AppHost.signIn()
        permit()
        val stores = open(AgentCompanyStoresInfoActivity::class.java, "process_type" to "company_all", "shopId" to SHOP,
            "shopProperty" to "E", "shopName" to "青禾咖啡", "settleAccountType" to "3")
        // Four photos leave next disabled; the fifth enables it.
        stores.upload(0..3)
        assertFalse(stores.enabled(R.id.btn_next_step))
        stores.upload(4..4)
        stores.tap(R.id.btn_next_step)
        AppHost.waitUntil { stores.isFinishing }
        val sett = AppHost.follow(stores) as AgentCompanyAuthSettlementActivity
        assertEquals("青禾咖啡", sett.intent.getStringExtra("shopName"))
        val urls = listOf("shopHeaderPicUrl", "cashierDeskPicUrl", "businessPremisesPicUrl1", "businessPremisesPicUrl2", "handheldIDCardPicUrl")
        // All five photo fields must hold distinct server file URLs, one for each upload.
        assertEquals(5, urls.map { profile().s(it)!! }.filter { it.contains("/files/") }.toSet().size)
        assertEquals("0", profile().s("picCheckStatus"))
    }

    @Test fun storePhotosDraftThenSmallMerchantRates() {
        AppHost.signIn()
        // opened by AgentSmallAuthActivity after smallVSubmit
        val extras = arrayOf("process_type" to "small_v", "shopId" to "M1003", "shopProperty" to "T", "shopName" to "小鹿鲜花")
        val first = open(AgentCompanyStoresInfoActivity::class.java, *extras)
        permit()
        first.upload(0..1)
        leave(first) // the photos are kept as a draft
        // The draft is kept under buss_photos_ plus the shop id, and its head photo URL must be
        // the one finally submitted.
        val kept = DataCacheManager.get("buss_photos_M1003")!!.shopHeaderPicUrl
        val again = open(AgentCompanyStoresInfoActivity::class.java, *extras)
        AppHost.waitUntil { again.shown(R.id.tv_retransmission_1) }
        // After reopening, only the two uploaded slots show their retry label.
        assertEquals(listOf(true, true, false, false, false), slots.map { again.shown(it.second) })
        again.upload(2..4)
        again.tap(R.id.btn_next_step)
        AppHost.waitUntil { again.isFinishing }
        val rate = AppHost.follow(again) as AgentCompanyRateAuthActivity
        assertEquals(listOf("M1003", "小鹿鲜花", "small_v"), listOf("shopId", "shopName", "from").map { rate.intent.getStringExtra(it) })
        assertEquals(kept, profile("M1003").s("shopHeaderPicUrl"))
    }

    /**
     * When shown is given, it names a field to wait on until the screen has filled it from the
     * server.
     */
    private fun settle(shopId: String, shown: Int?, vararg extras: Pair<String, String?>) =
        open(AgentCompanyAuthSettlementActivity::class.java, "shopId" to shopId, *extras)
            .also { a -> shown?.let { AppHost.waitUntil { a.text(it).isNotEmpty() } } }

    private fun choose(a: Activity, name: String) {
        val list = find(a.window.decorView, ListView::class.java).single()
        // index is worked out again on every wait, because the list fills after the screen loads;
        // it stays -1 until the name is there.
        val index = { (0 until list.adapter.count).indexOfFirst { list.adapter.getItem(it) == name } }
        AppHost.waitUntil { index() >= 0 }
        // A null view is passed, and the list's item listener gets the position as it would from a
        // tap on that row.
        list.performItemClick(null, index(), 0)
    }

    @Test fun corporateAccountTypedWithBankAndBranchThenRates() {
        newCompany("busLicName" to "青禾咖啡有限公司")
        AppHost.signIn()
        // No field is waited on, since a new company has no saved card to load.
        val sett = settle(SHOP, null, "shopName" to "青禾咖啡", "shopProperty" to "E", "settleAccountType" to "3")
        assertTrue(AppHost.visibleTexts(sett).containsAll(listOf("对公账户", "申请对公校验")))
        sett.type(R.id.et_account_name, "青禾咖啡有限公司")
        sett.type(R.id.et_bank_no, "755900001111222")
        sett.tap(R.id.rl_bank_name_branch)
        // The branch list needs a bank first, so tapping it now only shows a toast.
        assertEquals("请先选择开户银行", toast())
        // The bank and branch screens are started for a result; choose picks the named row, and
        // the screen's result goes back to sett.
        forResult(sett, R.id.rl_bank_name) { choose(it, "中国建设银行") }
        forResult(sett, R.id.rl_bank_name_branch) { choose(it, "中国建设银行股份有限公司深圳福田支行") }
        sett.tap(R.id.btn_next_settle)
        AppHost.waitUntil { sett.isFinishing }
        assertEquals("操作成功", toast())
        val rate = AppHost.follow(sett) as AgentCompanyRateAuthActivity
        assertEquals(listOf(SHOP, "青禾咖啡", "company_all"), listOf("shopId", "shopName", "from").map { rate.intent.getStringExtra(it) })
        val card = BackendStub.state.merchant(SHOP)!!.settleCard!!
        // The typed card number, the chosen branch's code and card check status 1 are saved on the
        // merchant's settle card.
        assertEquals(listOf("755900001111222", "105584000678", "1"), listOf("cardNo", "bankBranchNo", "cardCheckStatus").map { card.s(it) })
    }

    @Test fun settlementLocksCardPhotoRefusalAndPrivateAccounts() {
        AppHost.signIn()
        val checking = settle("M1002", R.id.et_account_name, "settleAccountType" to "3") // from 商户信息; card check "1"
        assertEquals("卡校验中", checking.text(R.id.btn_next_settle))
        assertFalse(checking.enabled(R.id.et_bank_no))
        // With a card check status of 3, the form opens with the failure label and an enabled
        // button.
        BackendStub.edit { merchant("M1002")!!.settleCard!!.put("cardCheckStatus", "3") }
        val failed = settle("M1002", R.id.tv_bank_name_branch, "shopName" to "味道餐厅", "shopProperty" to "E", "settleAccountType" to "3")
        assertEquals("卡校验失败", failed.text(R.id.btn_next_settle))
        assertTrue(failed.enabled(R.id.btn_next_settle))
        val photo = File(StubState.dir(), "samples/bankcard.png").path
        // The camera screen gets the bank card sample as its photo path, and the settlement screen
        // reads the bank from it.
        forResult(failed, R.id.iv_right_camera, { it.putExtra(AuthCameraActivity.EXTRA_PHOTO_PATH, photo) })
        AppHost.waitUntil { failed.text(R.id.tv_bank_name) == "中国建设银行" }
        // The new card number is shown in groups of four, and the branch is cleared.
        assertEquals(listOf("6217 0012 3456 7891", ""), listOf(failed.text(R.id.et_bank_no), failed.text(R.id.tv_bank_name_branch)))
        assertFalse(failed.enabled(R.id.btn_next_settle)) // the 招商银行 branch went with the old card
        forResult(failed, R.id.rl_bank_name_branch) { choose(it, "中国建设银行股份有限公司深圳南山支行") }
        failed.type(R.id.et_account_name, "味道餐厅")
        failed.tap(R.id.btn_next_settle)
        // The account name must match the licence name, so the submit is refused and the screen
        // stays open.
        AppHost.waitUntil { toast() == "开户名称须与营业执照名称一致" }
        assertFalse(failed.isFinishing)

        // For a private legal-person account (type 1) the card is read-only: the number and bank
        // are disabled, and the branch row and button are hidden.
        val own = settle("M1001", R.id.et_bank_no, "settleAccountType" to "1")
        assertTrue(AppHost.visibleTexts(own).containsAll(listOf("对私法人", "6217 0012 3456 7890")))
        assertEquals(listOf(false, false, false, false), listOf(R.id.et_bank_no, R.id.rl_bank_name).map { own.enabled(it) } +
            listOf(R.id.rl_bank_name_branch, R.id.btn_next_settle).map { own.shown(it) })
    }

    /**
     * Waits until the list has four rows attached.
     */
    private fun rates(shopId: String, shopName: String, from: String) =
        open(AgentCompanyRateAuthActivity::class.java, "shopId" to shopId, "shopName" to shopName, "from" to from)
            .also { a -> AppHost.waitUntil { a.findViewById<RecyclerView>(R.id.rv_rate).childCount == 4 } }

    /** The rate field, - and + of the row named name. */
    private fun Activity.row(name: String): Triple<EditText, View, View> {
        val list = findViewById<RecyclerView>(R.id.rv_rate)
        // single needs exactly one attached row with that name.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<TextView>(R.id.tv_name_item_rate).text == name }
        return Triple(row.findViewById(R.id.et_name_item_rate), row.findViewById(R.id.ll_minus_item_rate), row.findViewById(R.id.rl_plus_item_rate))
    }

    /**
     * Reads the costRate of the given tradeType from the merchant's saved rate list; single fails
     * when there is none or several.
     */
    private fun savedRate(shopId: String, type: String) = BackendStub.state.merchant(shopId)!!.rate!!.getAsJsonArray("list")
        .map { it.asJsonObject }.single { it.s("tradeType") == type }.s("costRate")

    @Test fun ratesEditedDatedSignedUpAndSaved() {
        newCompany()
        AppHost.signIn()
        val a = rates(SHOP, "青禾咖啡", "company_all")
        assertTrue(AppHost.visibleTexts(a).containsAll(listOf("青禾咖啡", "微信扫码收款", "刷卡（借记卡）")))
        // One plus on this row, a typed value on another and two pluses on a third; the costRates
        // saved after the submit must reflect these edits.
        tap(a.row("微信扫码收款").third)
        a.row("云闪付").first.setText("0.55")
        repeat(2) { a.row("刷卡（借记卡）").third.performClick() }
        // The expiry is a year from today, set by the year wheel alone.
        val next = LocalDate.now().plusYears(1)
        assertEquals("", a.text(R.id.tv_time_agent_rate))
        a.tap(R.id.rl_time_agent_rate)
        val date = picker()
        spin(date.findViewById(R.id.year), "${next.year}年")
        tap(date.findViewById(R.id.tv_bill_confirm))
        assertEquals(next.toString(), a.text(R.id.tv_time_agent_rate))
        assertEquals(Typeface.DEFAULT_BOLD, a.findViewById<TextView>(R.id.tv_time_agent_rate).typeface) // as a date shown
        val check = { shadowOf(a.findViewById<View>(R.id.iv_check_agent_rate).background).createdFromResId }
        assertEquals(R.drawable.ic_checked, check()) // signed up unless unticked
        a.tap(R.id.ll_sign_up_agent_rate)
        assertEquals(R.drawable.ic_uncheck, check())
        a.tap(R.id.ll_activity_agent_rate)
        val desc = shadowOf(a).nextStartedActivity
        assertEquals(WfmWebviewActivity::class.java.name, desc.component!!.className)
        assertTrue(desc.getStringExtra("url")!!.endsWith("/rate_desc.html"))
        a.tap(R.id.btn_agent_rate)
        AppHost.waitUntil { a.isFinishing }
        val status = AppHost.follow(a) as CommitStatusActivity
        assertEquals(listOf("商户信息", "1", SHOP), listOf("title", "status", "shopId").map { status.intent.getStringExtra(it) })
        assertEquals(listOf("0.39", "0.38", "0.55", "0.57"), listOf("40", "50", "33", "04").map { savedRate(SHOP, it) })
        val saved = BackendStub.state.merchant(SHOP)!!.rate!!
        // The expiry is saved without dashes, as yyyyMMdd, and actFlag is 0 after the sign-up box
        // was unticked.
        assertEquals(listOf(next.toString().replace("-", ""), "0"), listOf(saved.s("expiryDate"), saved.s("actFlag")))
    }

    @Test fun badRatesRoundingAndRefusal() {
        AppHost.signIn()
        val a = rates("M1003", "小鹿鲜花", "small_v")
        val (wx, minus, plus) = a.row("微信扫码收款")
        wx.setText("abc")
        tap(plus)
        // Plus leaves a non-numeric rate unchanged, and a toast reports the bad input.
        assertEquals(listOf("无效参数", "abc"), listOf(toast(), wx.text.toString()))
        wx.setText("")
        a.row("云闪付").first.setText("0.55")
        assertFalse(a.enabled(R.id.btn_agent_rate)) // a blank rate in any row
        wx.setText("0.41")
        // Minus turns 0.41 into 0.40, and the field keeps two decimals.
        tap(minus)
        assertEquals("0.40", wx.text.toString())
        a.row("云闪付").first.setText("0.70")
        a.tap(R.id.btn_agent_rate)
        // That row's rate must lie within the range the toast names, so 0.70 is refused and 0.60
        // is accepted.
        AppHost.waitUntil { toast() == "费率须在0.50%-0.60%之间" }
        assertFalse(a.isFinishing)
        a.row("云闪付").first.setText("0.60")
        a.tap(R.id.btn_agent_rate)
        AppHost.waitUntil { a.isFinishing }
        val status = AppHost.follow(a) as CommitStatusActivity
        // Coming from small_v, the status screen gets the small-merchant title and status 0,
        // whereas company_all gave status 1.
        assertEquals(listOf("小微商户开通", "0"), listOf("title", "status").map { status.intent.getStringExtra(it) })
        assertEquals(listOf("0.40", "0.60"), listOf("40", "33").map { savedRate("M1003", it) })

    }
}
