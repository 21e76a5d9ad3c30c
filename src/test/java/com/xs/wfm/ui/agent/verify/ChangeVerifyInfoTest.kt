/*
 * Drives the merchant info screen, reached from BusinessInformationActivity, against BackendStub
 * and checks the fragments behind its tabs (RealInfoFragment, BusinessVerifyFragment,
 * ManagePhotoFragment), the withdraw-review dialogs and the resubmit screens it asks for with a
 * result. Each test signs in, opens a merchant by shop id and type, then reads each tab's views
 * through page. Server-side changes are made with BackendStub.edit between taps, and the merchant
 * profile is read back afterwards to see what a request changed. Toasts are reset before every
 * test so the latest toast always comes from the current one.
 */
package com.xs.wfm.ui.agent.verify

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.stub.put
import com.xs.wfm.stub.s
import com.xs.wfm.ui.agent.company.AgentCompanyAuthActivity
import com.xs.wfm.ui.agent.company.AgentCompanyStoresInfoActivity
import com.xs.wfm.ui.merchants.BusinessInformationActivity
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
import java.time.Duration

/** 商户信息 / 实名信息 of a merchant: the tabs' states, withdrawing a review and resubmitting. */
class ChangeVerifyInfoTest : AppTest() {
    /**
     * Without this, getTextOfLatestToast could return a toast left over from an earlier test.
     */
    @Before fun reset() {
        ShadowToast.reset()
    }

    /**
     * The clock moves a second forward before every click so consecutive taps never share a clock
     * time, and AppHost.idle runs after the click before the caller looks at the views.
     */
    private fun tap(v: View) { ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); v.performClick(); AppHost.idle() }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Compares drawables by the resource id Robolectric recorded when the drawable was created, so
     * assertions can use R.drawable ids directly.
     */
    private fun View.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId
    /**
     * single() fails the test if the activity holds none or more than one fragment of type T, and
     * requireView fails if that fragment has no view yet.
     */
    private inline fun <reified T : Fragment> ChangeVerifyInfoActivity.page() =
        supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()
    /** The next app screen asked for with a result (system requests, e.g. permissions, are skipped). */
    private fun asked(a: Activity) = generateSequence { shadowOf(a).nextStartedActivityForResult }.first { it.intent.component != null }
    /**
     * The !! makes an unknown merchant id fail at once instead of later with a null.
     */
    private fun profile(shopId: String) = BackendStub.state.merchant(shopId)!!.profile

    /** Opens the merchant's info page as the H5 bridge does, taps its basic-info row; waits for the answer. */
    private fun open(shopId: String, type: String): ChangeVerifyInfoActivity {
        // The tests pass "E" as shop_type for the company merchant and "T" for the small ones, and
        // the head texts differ accordingly.
        val info = AppHost.launch(BusinessInformationActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            BusinessInformationActivity::class.java).putExtra("shop_id", shopId).putExtra("shop_type", type))
        tap(info.findViewById(R.id.rl_merchant_basic_information))
        // The cast fails fast if the row opened any other screen.
        val cv = AppHost.follow(info) as ChangeVerifyInfoActivity
        // An empty shop name means the merchant's answer is not shown yet; waiting here lets
        // callers read the tabs without a wait of their own.
        AppHost.waitUntil { cv.findViewById<TextView>(R.id.tv_shop_name).text.isNotEmpty() }
        return cv
    }

    /**
     * Taps a view that opens a confirm dialog, then its confirm button; single() requires that
     * exactly one dialog is open at that point.
     */
    private fun confirm(tapped: View) {
        tap(tapped)
        tap(AppHost.dialogs().single().findViewById(R.id.tv_confirm))
    }

    /**
     * Merchant M1002 of type E has its real name verified and its licence and photos under review,
     * so both of those tabs show the in-review icon and a withdraw link.
     */
    @Test fun viewCompanyVerificationState() {
        AppHost.signIn()
        val cv = open("M1002", "E")
        val head = AppHost.visibleTexts(cv)
        assertTrue(head.containsAll(listOf("商户信息", "味道餐厅", "企业", "中餐厅", "对公账户")))
        val real = cv.page<RealInfoFragment>()
        assertEquals(listOf("刘洋", "330106199007207890"), listOf(real.text(R.id.tv_auth_name), real.text(R.id.tv_auth_id)))
        assertEquals(R.drawable.is_authed, real.icon(R.id.iv_real_name_auth_status))
        val biz = cv.page<BusinessVerifyFragment>()
        assertEquals("91330106MA2H7WD01K", biz.text(R.id.tv_unified_code_name))
        assertEquals(R.drawable.in_auth, biz.icon(R.id.iv_verify_auth_status))
        assertTrue(biz.shows(R.id.tv_auth_back_small))
        // With nothing to warn about, the three warnings sit INVISIBLE, not GONE.
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), listOf(R.id.tvInfoWarn, R.id.tvBusinessWarn, R.id.tvPhotoWarn)
            .map { cv.findViewById<View>(it).visibility })

        val pager = cv.findViewById<ViewPagerForScrollView>(R.id.viewPager)
        // A negative drag moves the content left; 0.6 of the width is more than half a page, so
        // the pager settles on the next page when the drag ends.
        pager.beginFakeDrag(); pager.fakeDragBy(-pager.width * 0.6f); pager.endFakeDrag() // a swipe to the next tab
        assertEquals(1, pager.currentItem)
        // Only the view matching the current page is shown, whether the page changed by a swipe or
        // by tapping linPhoto.
        assertTrue(cv.window.decorView.shows(R.id.viewBusiness))
        assertFalse(cv.window.decorView.shows(R.id.viewInfo))
        tap(cv.findViewById(R.id.linPhoto))
        assertEquals(2, pager.currentItem)
        assertTrue(cv.window.decorView.shows(R.id.viewPhoto))
        assertFalse(cv.window.decorView.shows(R.id.viewBusiness))
        val photo = cv.page<ManagePhotoFragment>() // photos "0": waiting for review
        assertEquals(R.drawable.in_auth, photo.icon(R.id.iv_manage_photo_auth_status))
        assertTrue(photo.shows(R.id.tv_manage_photo_auth_back_small))
        assertFalse(photo.shows(R.id.tv_manage_photo_next))
    }

    /**
     * Cancelling a withdrawal must leave no dialog and change nothing; confirming must turn the
     * tab to its resubmit state and clear the review field on the stub.
     */
    @Test fun withdrawBusinessAndPhotoReviews() {
        AppHost.signIn()
        val cv = open("M1002", "E")
        val biz = cv.page<BusinessVerifyFragment>()
        tap(biz.findViewById(R.id.tv_auth_back_small))
        tap(AppHost.dialogs().single().findViewById(R.id.tv_cancel))
        assertTrue(AppHost.dialogs().isEmpty())
        // The icon beside the withdraw text opens the same dialog, so confirming from it withdraws
        // the licence review.
        confirm(biz.findViewById(R.id.iv_auth_back_small))
        AppHost.waitUntil { biz.shows(R.id.tv_verify_next) }
        assertEquals("重新提交", biz.text(R.id.tv_verify_next))
        assertFalse(biz.shows(R.id.tv_auth_back_small))
        AppHost.waitUntil { AppHost.dialogs().isEmpty() } // the loading dialog closes just after
        // After the licence withdrawal the stub profile no longer holds spotCheckStatus and the
        // merchant's applyStatus reads "0".
        assertNull(profile("M1002").s("spotCheckStatus"))
        assertEquals("0", BackendStub.state.merchant("M1002")!!.applyStatus)

        tap(cv.findViewById(R.id.linPhoto))
        val photo = cv.page<ManagePhotoFragment>()
        tap(photo.findViewById(R.id.tv_manage_photo_auth_back_small))
        assertTrue(AppHost.visibleTexts(cv).contains("经营照片审核中，请确认是否撤销？"))
        BackendStub.edit { profile("M1002").put("picCheckStatus", "1") } // passed meanwhile: the server refuses
        tap(AppHost.dialogs().single().findViewById(R.id.tv_confirm))
        // The refusal is reported by a toast; the tab keeps its review state and the confirm
        // dialog stays open, so the same dialog can be confirmed again once the stub allows it.
        AppHost.waitUntil { ShadowToast.getTextOfLatestToast() == "当前状态不可撤销" }
        AppHost.waitUntil { AppHost.dialogs().size == 1 } // the confirm dialog stays
        assertFalse(photo.shows(R.id.tv_manage_photo_next))
        BackendStub.edit { profile("M1002").put("picCheckStatus", "0") }
        tap(AppHost.dialogs().single().findViewById(R.id.tv_confirm))
        AppHost.waitUntil { photo.shows(R.id.tv_manage_photo_next) }
        assertEquals("重新提交", photo.text(R.id.tv_manage_photo_next))
        assertNull(profile("M1002").s("picCheckStatus"))
    }

    /**
     * Resubmitting opens AgentCompanyAuthActivity for the licence and
     * AgentCompanyStoresInfoActivity for the photos, each asked for with a result; the test plays
     * that screen's part by writing the new status into the stub and delivering RESULT_OK, after
     * which the tab must be back in review.
     */
    @Test fun resubmitLicenceAndStorePhotos() {
        AppHost.signIn()
        val cv = open("M1002", "E")
        val biz = cv.page<BusinessVerifyFragment>()
        confirm(biz.findViewById(R.id.tv_auth_back_small))
        AppHost.waitUntil { biz.shows(R.id.tv_verify_next) }
        tap(biz.findViewById(R.id.tv_verify_next))
        val licence = asked(cv)
        assertEquals(AgentCompanyAuthActivity::class.java.name, licence.intent.component!!.className)
        // The mask keeps the low 16 bits, since a request started from a fragment carries the
        // fragment's index above them; the code the screen chose is 14.
        assertEquals(14, licence.requestCode and 0xffff)
        assertEquals(listOf("company_single", "M1002", "E", "6", "味道餐厅"),
            listOf("process_type", "shopId", "shopProperty", "spotCheckStatus", "shopName").map { licence.intent.getStringExtra(it) })
        BackendStub.edit { profile("M1002").put("spotCheckStatus", "0") } // what the licence screen submits
        // receiveResult pairs the result with its request by intent, so the intent found by asked
        // is passed back unchanged.
        shadowOf(cv).receiveResult(licence.intent, Activity.RESULT_OK, null)
        AppHost.waitUntil { biz.shows(R.id.tv_auth_back_small) }
        assertFalse(biz.shows(R.id.tv_verify_next))

        BackendStub.edit { profile("M1002").put("picCheckStatus", "2"); profile("M1002").put("checkPicRemark", "门头照片不清晰") }
        // Nothing returns to the screen here, so request() is called directly to make it load the
        // edited profile.
        cv.request()
        tap(cv.findViewById(R.id.linPhoto))
        val photo = cv.page<ManagePhotoFragment>()
        AppHost.waitUntil { photo.shows(R.id.tv_manage_photo_next) }
        // A rejected photo status shows the refused icon, the stub's checkPicRemark as the reason,
        // the resubmit button and the photo warning.
        assertEquals(R.drawable.auth_refused, photo.icon(R.id.iv_manage_photo_auth_status))
        assertEquals("门头照片不清晰", photo.text(R.id.tv_audit_remark_err))
        assertTrue(cv.findViewById<View>(R.id.tvPhotoWarn).visibility == View.VISIBLE)
        tap(photo.findViewById(R.id.tv_manage_photo_next))
        val photos = asked(cv)
        assertEquals(AgentCompanyStoresInfoActivity::class.java.name, photos.intent.component!!.className)
        assertEquals(15, photos.requestCode and 0xffff)
        // The profile holds "2" while the picCheckStatus extra carries "4", so the value passed on
        // is not copied straight from the profile.
        assertEquals(listOf("company_single", "M1002", "E", "4"),
            listOf("process_type", "shopId", "shopProperty", "picCheckStatus").map { photos.intent.getStringExtra(it) })
        BackendStub.edit { profile("M1002").put("picCheckStatus", "0") }
        shadowOf(cv).receiveResult(photos.intent, Activity.RESULT_OK, null)
        AppHost.waitUntil { photo.shows(R.id.tv_manage_photo_auth_back_small) }
    }

    /**
     * Covers three merchants: M1003 of type T without verification, M1002 after its legal person
     * is set unverified, and M1001 of type T verified and without store photos.
     */
    @Test fun realNameTab() {
        // a small merchant not yet verified, with store photos supported but none sent
        AppHost.signIn()
        val small = open("M1003", "T")
        assertTrue(AppHost.visibleTexts(small).containsAll(listOf("实名信息", "小鹿鲜花", "小微")))
        val real = small.page<RealInfoFragment>()
        assertEquals("未完成，立即完善", real.text(R.id.tv_real_name_next))
        assertEquals(R.drawable.is_not_authed, real.icon(R.id.iv_real_name_auth_status))
        assertTrue(real.shows(R.id.smallExpandView))
        tap(real.findViewById(R.id.tv_real_name_next)) // the code gives this button no action
        // follow yields null, so tapping the button opened no screen.
        assertNull(AppHost.follow(small))
        tap(small.findViewById(R.id.linPhoto))
        val photo = small.page<ManagePhotoFragment>()
        assertEquals("未开通，申请开通", photo.text(R.id.tv_manage_photo_next))
        tap(photo.findViewById(R.id.tv_manage_photo_next))
        val asked = asked(small).intent
        // The small merchant's request uses process type small_v_single, where the company flows
        // use company_single.
        assertEquals(listOf("small_v_single", "M1003", "T", "3"),
            listOf("process_type", "shopId", "shopProperty", "picCheckStatus").map { asked.getStringExtra(it) })

        // a company whose legal person is not verified: the tab and its warning
        BackendStub.edit { profile("M1002").put("isauth", "0") }
        // isauth was set to "0" before this screen opens, so its first load already sees the
        // unverified legal person.
        val company = open("M1002", "E")
        val creal = company.page<RealInfoFragment>()
        assertEquals("未完成，立即完善", creal.text(R.id.tv_real_name_next))
        // smallExpandView is shown for the small merchant and hidden for the company one.
        assertFalse(creal.shows(R.id.smallExpandView))
        assertEquals(View.VISIBLE, company.findViewById<View>(R.id.tvInfoWarn).visibility)
        // a verified small merchant without store photos: one tab, nothing to do
        val done = open("M1001", "T")
        assertFalse(done.page<RealInfoFragment>().shows(R.id.tv_real_name_next))
        // With layout_for_company GONE, the real-name page is the only tab left.
        assertEquals(View.GONE, done.findViewById<View>(R.id.layout_for_company).visibility)
    }
}
