package com.xs.wfm.ui.agent.company

import android.Manifest
import androidx.test.platform.app.InstrumentationRegistry
import com.xs.wfm.AppHost
import com.xs.wfm.R
import com.xs.wfm.base.DataCacheManager
import com.xs.wfm.stub.BackendStub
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

@RunWith(RobolectricTestRunner::class)
class CompanyStoresTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.startBackend() }
    }

    @Before fun reset() = Company.reset()

    private val slots = listOf(R.id.cv_store_pic_1 to R.id.tv_retransmission_1, R.id.cv_store_pic_2 to R.id.tv_retransmission_2,
        R.id.cv_store_pic_31 to R.id.tv_retransmission_31, R.id.cv_store_pic_32 to R.id.tv_retransmission_32,
        R.id.cv_store_pic_4 to R.id.tv_retransmission_4)

    private fun stores(vararg extras: Pair<String, String?>) = Company.open(AgentCompanyStoresInfoActivity::class.java, *extras)
        .also { AppHost.waitUntil { AppHost.dialogs().isEmpty() } }

    private fun AgentCompanyStoresInfoActivity.upload(range: IntRange) = with(Company) {
        for ((cv, again) in slots.slice(range)) {
            pick(this@upload, cv, R.id.btn_auth_album, "license.png")
            AppHost.waitUntil { shown(again) }
        }
    }

    @Test fun fivePhotosThenSettlement() = with(Company) {
        newCompany()
        AppHost.signIn()
        permit(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val stores = stores("process_type" to "company_all", "shopId" to SHOP, "shopProperty" to "E", "shopName" to "青禾咖啡",
            "settleAccountType" to "3")
        assertTrue(AppHost.visibleTexts(stores).containsAll(listOf("门店信息", "结算账户")))
        stores.upload(0..3)
        assertFalse(stores.enabled(R.id.btn_next_step))
        stores.upload(4..4)
        assertTrue(stores.enabled(R.id.btn_next_step))
        stores.tap(R.id.btn_next_step)
        AppHost.waitUntil { stores.isFinishing }
        val sett = AppHost.follow(stores) as AgentCompanyAuthSettlementActivity
        assertEquals(listOf(SHOP, "青禾咖啡", "E", "3"), listOf("shopId", "shopName", "shopProperty", "settleAccountType").map { sett.intent.getStringExtra(it) })
        val urls = listOf("shopHeaderPicUrl", "cashierDeskPicUrl", "businessPremisesPicUrl1", "businessPremisesPicUrl2", "handheldIDCardPicUrl")
            .map { profile().s(it)!! }
        assertTrue(urls.all { it.contains("/files/") })
        assertEquals(5, urls.toSet().size)
        assertEquals("0", profile().s("picCheckStatus"))
        assertNull(DataCacheManager.get("buss_photos_$SHOP"))
    }

    @Test fun savedPhotosDraftSmallVAndDeniedPermissions() = with(Company) {
        AppHost.signIn()
        // 经营照片 rejected ("4"), reopened from 商户信息 as ManagePhotoFragment does: the server's photos show
        val single = stores("process_type" to "company_single", "shopId" to "M1002", "shopProperty" to "E", "picCheckStatus" to "4")
        assertEquals(listOf(true, true, true, true, false), slots.map { single.shown(it.second) })
        assertEquals("提交", single.text(R.id.btn_next_step))
        assertFalse(single.enabled(R.id.btn_next_step))

        // a small merchant after smallVSubmit, as AgentSmallAuthActivity opens it
        val extras = arrayOf("process_type" to "small_v", "shopId" to "M1003", "shopProperty" to "T", "shopName" to "小鹿鲜花")
        val first = stores(*extras)
        assertFalse(AppHost.visibleTexts(first).contains("结算账户"))
        first.tap(R.id.cv_store_pic_1)
        assertTrue(deny(first).containsAll(listOf("温馨提示", "前往设置", app.getString(R.string.denied_relevant_authority))))
        permit(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        first.upload(0..1)
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(first) // left: the photos are kept as a draft
        val kept = DataCacheManager.get("buss_photos_M1003")!!.shopHeaderPicUrl!!
        val again = stores(*extras)
        assertEquals(listOf(true, true, false, false, false), slots.map { again.shown(it.second) })
        again.upload(2..4)
        again.tap(R.id.btn_next_step)
        AppHost.waitUntil { again.isFinishing }
        val rate = AppHost.follow(again) as AgentCompanyRateAuthActivity
        assertEquals(listOf("M1003", "小鹿鲜花", "small_v"), listOf("shopId", "shopName", "from").map { rate.intent.getStringExtra(it) })
        assertEquals(kept, profile("M1003").s("shopHeaderPicUrl"))
        assertNull(DataCacheManager.get("buss_photos_M1003"))
        assertEquals("0", profile("M1003").s("picCheckStatus"))
    }
}
