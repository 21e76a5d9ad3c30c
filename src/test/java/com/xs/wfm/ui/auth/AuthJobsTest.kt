/*
 * Exercises personal real-name verification and enterprise certification, opened from the
 * user-info screen or from an H5 page through WfmAndroidInterface, and checks both the screens and
 * the accounts and orgs held by BackendStub. Photos come from AuthCameraActivity: shoot finds the
 * camera request, points it at a sample file under StubState.dir() and hands the camera's result
 * back to the form. Other screens opened for a result are completed by feeding their result back
 * with receiveResult, keyed by the request intent found through asked.
 * XsConstant.AppConfig.checkStatus is shared static state, so it is cleared before each test along
 * with the toasts.
 */
package com.xs.wfm.ui.auth

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnevel.camera.AuthCameraActivity
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.base.XsConstant
import com.xs.wfm.stub.Account
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.stub.StubState
import com.xs.wfm.stub.s
import com.xs.wfm.ui.common.ChooseBankBranchActivity
import com.xs.wfm.ui.main.userinfo.UserInfoActivity
import com.xs.wfm.webview.WfmAndroidInterface
import com.xs.wfm.webview.WfmWebviewActivity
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
import java.time.Duration

/** Personal real-name and enterprise certification: view and submit, from the screens that open them. */
class AuthJobsTest : AppTest() {
    companion object {
        /** A service provider of the uncertified org O2. */
        const val NEW_PROVIDER = "13800000015"
    }

    @Before fun reset() {
        // checkStatus is static and outlives a test; clearing it makes authFromBridge wait for the
        // value set by this test's sign-in rather than one left behind.
        XsConstant.AppConfig.checkStatus = null
        ShadowToast.reset()
    }

    /**
     * A second of clock time passes before every click, and AppHost.idle runs after it before the
     * caller reads the screen.
     */
    private fun tap(v: View) { ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); v.performClick(); AppHost.idle() }
    private fun Activity.tap(id: Int) = tap(findViewById<View>(id))
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    /**
     * Reads the enabled state, which the tests use to see when a submit button considers the form
     * complete.
     */
    private fun Activity.button(id: Int) = findViewById<View>(id).isEnabled
    /** Whether the image is in; Picasso delivers on a timer of the (paused) clock, so the clock moves on here. */
    private fun Activity.shown(id: Int): Boolean {
        ShadowSystemClock.advanceBy(Duration.ofMillis(250))
        // Returns false until the view has a drawable; inside waitUntil each poll moves the clock
        // on again.
        return findViewById<ImageView>(id).drawable != null
    }

    /** Signs in and opens 个人信息 from the Mine tab. */
    private fun userInfo(phone: String): UserInfoActivity {
        val main = AppHost.signIn(phone)
        main.tap(R.id.ll_mine_main)
        main.tap(R.id.ll_mine_user)
        // The shown phone matching the signed-in one means the screen has loaded its profile; the
        // cast fails if another screen opened.
        return (AppHost.follow(main) as UserInfoActivity).also { info -> AppHost.waitUntil { info.text(R.id.tvUserPhone) == phone } }
    }

    /**
     * The account joins org O2, which the enterprise tests expect to move from companyStatus "01"
     * to "02" on success or stay at "01" on refusal.
     */
    private fun newProvider() = BackendStub.edit { accounts.add(Account(phone = NEW_PROVIDER, userId = "U1015", name = "苏蓝", org = "O2")) }

    /** The next app screen asked for with a result (system requests, e.g. permissions, are skipped). */
    private fun asked(a: Activity) = generateSequence { shadowOf(a).nextStartedActivityForResult }.first { it.intent.component != null }

    /** Taps v; the camera stand-in "shoots" the sample, or nothing when sample is null; its result goes back to screen. */
    private fun shoot(screen: Activity, v: Int, sample: String?) {
        screen.tap(v)
        val asked = asked(screen)
        // Robolectric records a start for result in both queues, so this drains the plain one too;
        // otherwise a later read of started activities would still find the camera.
        shadowOf(screen).nextStartedActivity // the same start, off the other queue
        assertEquals(AuthCameraActivity::class.java.name, asked.intent.component!!.className)
        // A null sample gives the path "none", which names no sample file; the no-photo test
        // expects the form to stay as it was.
        asked.intent.putExtra(AuthCameraActivity.EXTRA_PHOTO_PATH, sample?.let { File(StubState.dir(), "samples/$it").path } ?: "none")
        // The camera is launched on the screen's own request intent, so it gets the path, and the
        // result read next is whatever it set during launch.
        val camera = AppHost.launch(AuthCameraActivity::class.java, asked.intent)
        // receiveResult pairs the result with the request by this intent; AppHost.settle(300)
        // follows so the form can act on the photo before the caller checks it.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        AppHost.settle(300)
    }

    /**
     * The provider is already verified, so the row reads 已实名 and opens AuthShowActivity with the
     * stored name, id and both card images.
     */
    @Test fun viewRealNameInfo() {
        val info = userInfo(BackendStub.PROVIDER_PHONE)
        AppHost.waitUntil { info.text(R.id.tvRealNameAuth) == "已实名" }
        info.tap(R.id.relRealNameAuth)
        val show = AppHost.follow(info) as AuthShowActivity
        AppHost.waitUntil { show.text(R.id.tv_auth_id).isNotEmpty() && show.shown(R.id.iv_front) && show.shown(R.id.iv_back) }
        assertEquals(listOf("林海", "440305198801012340"), listOf(show.text(R.id.tv_auth_name), show.text(R.id.tv_auth_id)))
        assertTrue(AppHost.visibleTexts(show).contains("实名认证"))
    }

    /** The salesman, not yet verified, opens 实名认证 from an H5 page (bridge 2002, for result 100). */
    private fun authFromBridge(): Pair<WfmWebviewActivity, AuthActivity> {
        AppHost.signIn(BackendStub.SALESMAN_PHONE)
        // Waits for sign-in to store the salesman's checkStatus "01" before the bridge is called.
        AppHost.waitUntil { XsConstant.AppConfig.checkStatus == "01" }
        val web = AppHost.launch(WfmWebviewActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WfmWebviewActivity::class.java).putExtra("url", BackendStub.h5Base + "menu/develop.html"))
        WfmAndroidInterface(web).jumpToNative("""{"id":"2002"}""")
        val asked = asked(web)
        // The request code is compared whole, with no mask.
        assertEquals(100, asked.requestCode)
        // The web screen is returned too, so callers can check that it stays open when the flow
        // ends.
        return web to AppHost.launch(AuthActivity::class.java, asked.intent)
    }

    /**
     * The front shot of the ID sample fills name and number, but submit stays disabled until the
     * back is shot too. A successful submit finishes the form with RESULT_OK, sets checkStatus
     * "00" in the app and on the stub account, and stores two images with imageType "4" then "5".
     */
    @Test fun submitRealName() {
        val (web, auth) = authFromBridge()
        shoot(auth, R.id.iv_auth_front, "idcard.png")
        AppHost.waitUntil { auth.text(R.id.et_auth_id).isNotEmpty() }
        assertEquals(listOf("陈晓", "440304199203154566"), listOf(auth.text(R.id.et_auth_name), auth.text(R.id.et_auth_id)))
        assertFalse(auth.button(R.id.btn_auth_submit))
        shoot(auth, R.id.iv_auth_back, "idcard.png")
        AppHost.waitUntil { auth.button(R.id.btn_auth_submit) }
        auth.tap(R.id.btn_auth_submit)
        AppHost.waitUntil { auth.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(auth).resultCode)
        assertEquals("00", XsConstant.AppConfig.checkStatus)
        val me = BackendStub.state.account(BackendStub.SALESMAN_PHONE)!!
        assertEquals(listOf("00", "陈晓", "440304199203154566"), listOf(me.checkStatus, me.name, me.cerNo))
        assertEquals(listOf("4", "5"), me.imgInfos!!.map { it.asJsonObject.s("imageType") })
        val status = AppHost.follow(auth) as AuthStatusActivity
        assertTrue(AppHost.visibleTexts(status).containsAll(listOf("实名认证", "完成")))
        // The status screen's complete button finishes it while the H5 screen stays open.
        status.tap(R.id.btn_auth_complete)
        assertTrue(status.isFinishing)
        assertFalse(web.isFinishing)
    }

    @Test fun realNameChecksAndRefusals() {
        val (_, auth) = authFromBridge()
        shoot(auth, R.id.iv_auth_front, null) // the camera gave no photo: nothing changes
        assertEquals("", auth.text(R.id.et_auth_name))
        // The licence sample in the front slot is not recognised as an ID card, so a toast asks
        // for a new shot and the fields stay empty.
        shoot(auth, R.id.iv_auth_front, "license.png")
        AppHost.waitUntil { ShadowToast.getTextOfLatestToast() == "未识别到身份证信息，请重新拍摄" }
        assertEquals("", auth.text(R.id.et_auth_id))
        shoot(auth, R.id.iv_auth_front, "idcard.png")
        shoot(auth, R.id.iv_auth_back, "idcard.png")
        AppHost.waitUntil { auth.button(R.id.btn_auth_submit) }
        // Clearing the name disables submit again, so the button follows the field contents, not
        // only the shots.
        auth.type(R.id.et_auth_name, "")
        assertFalse(auth.button(R.id.btn_auth_submit))
        auth.type(R.id.et_auth_name, "陈晓")
        auth.type(R.id.et_auth_id, "440304199203154567") // a wrong check digit
        // Only the last character differs from the recognised number; the number is refused by
        // toast, the form stays open and the stub account keeps "01".
        auth.tap(R.id.btn_auth_submit)
        AppHost.waitUntil { ShadowToast.getTextOfLatestToast() == "身份证号码有误" }
        assertFalse(auth.isFinishing)
        assertEquals("01", BackendStub.state.account(BackendStub.SALESMAN_PHONE)!!.checkStatus)
    }

    /**
     * The provider's org is already certified, so the row reads 已认证 and opens
     * BusinessAuthShowActivity with the stored licence name, number and image.
     */
    @Test fun viewEnterpriseCertification() {
        val info = userInfo(BackendStub.PROVIDER_PHONE)
        AppHost.waitUntil { info.text(R.id.tvEnterpriseCertification) == "已认证" }
        info.tap(R.id.relEnterpriseCertification)
        val show = AppHost.follow(info) as BusinessAuthShowActivity
        AppHost.waitUntil { show.text(R.id.tv_business_auth_show_id).isNotEmpty() && show.shown(R.id.iv_business_show) }
        assertEquals(listOf("星海商务服务有限公司", "91440300MA5DXH8K2M"),
            listOf(show.text(R.id.tv_business_auth_show_name), show.text(R.id.tv_business_auth_show_id)))
    }

    /** The new provider opens 企业认证 and fills it from the licence and bank card photos, the branch list and a phone. */
    private fun filledBusinessForm(): BusinessAuthActivity {
        // The account must exist in the stub before userInfo signs in with its phone.
        newProvider()
        val info = userInfo(NEW_PROVIDER)
        info.tap(R.id.relEnterpriseCertification)
        val form = AppHost.follow(info) as BusinessAuthActivity
        // Each shot is followed by a wait for the field it fills, since the fields are filled
        // later than the shot returns.
        shoot(form, R.id.iv_ba_license, "license.png")
        AppHost.waitUntil { form.text(R.id.et_ba_license_no).isNotEmpty() }
        assertEquals("小鹿花艺工作室", form.text(R.id.et_ba_license_name))
        shoot(form, R.id.iv_ba_bank_card, "bankcard.png")
        AppHost.waitUntil { form.text(R.id.tv_ba_bank_name).isNotEmpty() }
        assertEquals(listOf("6217001234567891", "中国建设银行"), listOf(form.text(R.id.et_ba_card_no), form.text(R.id.tv_ba_bank_name)))
        form.tap(R.id.tv_ba_branch)
        val branches = AppHost.follow(form) as ChooseBankBranchActivity
        val list = branches.findViewById<RecyclerView>(R.id.rv_choose_bank)
        // The stub's branch list for this bank holds two rows, and the first is picked.
        AppHost.waitUntil { list.childCount == 2 }
        tap(list.getChildAt(0))
        // asked finds the branch request so its intent can key the result; the code and data are
        // those the branch screen set when its row was tapped.
        shadowOf(form).receiveResult(asked(form).intent, shadowOf(branches).resultCode, shadowOf(branches).resultIntent)
        assertEquals("中国建设银行股份有限公司深圳南山支行", form.text(R.id.tv_ba_branch))
        assertFalse(form.button(R.id.btn_ba_submit))
        form.type(R.id.et_ba_phone, "13912345678")
        // Everything but the phone was filled before, so typing it is what enables submit.
        assertTrue(form.button(R.id.btn_ba_submit))
        return form
    }

    /**
     * Submitting finishes the form and opens the status page in review; org O2 moves to
     * companyStatus "02" and stores the recognised licence name and number, the card, the picked
     * branch's code and the typed phone.
     */
    @Test fun submitEnterpriseCertification() {
        val form = filledBusinessForm()
        form.tap(R.id.btn_ba_submit)
        AppHost.waitUntil { form.isFinishing }
        val status = AppHost.follow(form) as BusinessAuthStatusActivity
        assertTrue(AppHost.visibleTexts(status).containsAll(listOf("企业认证", "审核中", "您的认证信息已提交，平台审核预计1-3个工作日，请耐心等待")))
        val org = BackendStub.state.org("O2")!!
        assertEquals("02", org.companyStatus)
        assertEquals(listOf("小鹿花艺工作室", "92440300MA5GXL0001", "6217001234567891", "105584000567", "13912345678"),
            listOf("busLicName", "busLicNum", "cardNo", "bankBranch", "reservedMobile").map { org.company!!.s(it) })
        status.tap(R.id.btn_auth_complete)
        assertTrue(status.isFinishing)
        // Completing the in-review page opens no further screen, unlike the failure page, which
        // reopens the form.
        assertNull(AppHost.follow(status))
    }

    @Test fun enterpriseChecksRefusalAndRetry() {
        val form = filledBusinessForm()
        // another card number typed by hand: bank, branch and phone go; the bank comes from the number
        form.type(R.id.et_ba_card_no, "62220212345")
        assertEquals(listOf("", "", ""), listOf(form.text(R.id.tv_ba_bank_name), form.text(R.id.tv_ba_branch), form.text(R.id.et_ba_phone)))
        form.tap(R.id.tv_ba_branch)
        // The branch chooser needs a bank first, and the bank lookup needs a full card number; the
        // short number only brings the card-number toast.
        assertEquals("请先选择所属银行", ShadowToast.getTextOfLatestToast())
        form.tap(R.id.tv_ba_bank_name)
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast())
        form.type(R.id.et_ba_card_no, "6222021234567890123")
        // With a full number, tapping the bank field looks the bank up from the number.
        form.tap(R.id.tv_ba_bank_name)
        AppHost.waitUntil { form.text(R.id.tv_ba_bank_name) == "中国工商银行" }
        form.tap(R.id.tv_ba_branch)
        val branches = AppHost.follow(form) as ChooseBankBranchActivity
        // The chooser is told the bank through parentBankNo.
        assertEquals("102100099996", branches.intent.getStringExtra("parentBankNo"))
        // A branch result is delivered by hand with bankBranch and bankBranchName extras, without
        // going through the list.
        shadowOf(form).receiveResult(asked(form).intent, Activity.RESULT_OK,
            Intent().putExtra("bankBranch", "102584002345").putExtra("bankBranchName", "中国工商银行股份有限公司深圳南山支行"))
        form.type(R.id.et_ba_phone, "13912345678")
        assertTrue(form.button(R.id.btn_ba_submit))
        // the server refuses a wrong licence number: the failure page with the reason, and its retry
        form.type(R.id.et_ba_license_no, "92440300")
        // The form still finishes on a refusal; the status page shows 审核失败 with the server's
        // reason, and O2 stays at "01".
        form.tap(R.id.btn_ba_submit)
        AppHost.waitUntil { form.isFinishing }
        val status = AppHost.follow(form) as BusinessAuthStatusActivity
        assertTrue(AppHost.visibleTexts(status).containsAll(listOf("审核失败", "原因：营业执照编号有误")))
        assertEquals("01", BackendStub.state.org("O2")!!.companyStatus)
        // On the failure page the complete button reopens BusinessAuthActivity so the form can be
        // filled again.
        status.tap(R.id.btn_auth_complete)
        assertTrue(status.isFinishing)
        assertTrue(AppHost.follow(status) is BusinessAuthActivity)
    }
}
