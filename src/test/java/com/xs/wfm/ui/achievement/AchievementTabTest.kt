/*
 * Signs in with a given phone, opens the performance tab and reads its two pager pages, telling
 * them apart by which block is visible. The provider test checks the figures, the mask that
 * tvAmount toggles, and the screen and extra each block starts. The role test checks which blocks
 * a salesman sees and which a provider sees once org O1 is at level 2. Each figure it waits for
 * comes from the data seeded in BackendStub.
 */
package com.xs.wfm.ui.achievement

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.ui.achievement.Perf.text
import com.xs.wfm.ui.merchant.MerchantDataAnalysisActivity
import com.xs.wfm.ui.serviceprovider.ServiceProviderAchievementActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The performance tab: the figures of its two pages, the earnings mask, and the blocks by role. */
class AchievementTabTest : AppTest() {
    @Before fun reset() {
        AppHost.closeLeftovers()
    }

    private fun openTab(phone: String): Activity =
        AppHost.signIn(phone).also { it.findViewById<View>(R.id.ll_shop_main).performClick() }

    /** The pager page whose block is shown: linTurnover (trade) or linNumberMerchants (counts). */
    private fun page(main: Activity, block: Int): View = main.findViewById<ViewGroup>(R.id.vpAchievement).let { p ->
        (0 until p.childCount).map { p.getChildAt(it) }.single { it.findViewById<View>(block).visibility == View.VISIBLE }
    }

    /**
     * Returns the visibility constant of the view, so VISIBLE, INVISIBLE and GONE can be compared
     * as they are.
     */
    private fun shown(main: Activity, id: Int) = main.findViewById<View>(id).visibility

    @Test fun providerSeesTheFiguresMasksEarningsAndEachBlockOpensItsScreen() {
        val main = openTab(BackendStub.PROVIDER_PHONE)
        // page picks a page by its visible block, so trade and counts are the two pager pages
        // whatever order they come in.
        val trade = page(main, R.id.linTurnover)
        val counts = page(main, R.id.linNumberMerchants)
        // The two pages load on their own, so the wait covers a count on one page and a non-zero
        // trade figure on the other.
        AppHost.waitUntil { text(counts, R.id.tvTotalMerchant) == "5" && text(trade, R.id.tvYesterdayAmount) != "0" }
        assertEquals(listOf("¥1,603.50", "¥2,213.10", "¥2.18"),
            listOf(R.id.tvTodayAmount, R.id.tvYesterdayAmountTwo, R.id.tvYesterdayAmount).map { text(trade, it) })
        assertEquals(listOf("3", "2"), listOf(text(counts, R.id.tvOwnCountMerchant), text(counts, R.id.tvTeamCountMerchant)))
        val month = text(trade, R.id.tvMonthAmount)
        trade.findViewById<View>(R.id.tvAmount).performClick()
        // When masked, the yesterday figure becomes a fixed five stars, while the month figure
        // keeps its length in stars; for example ¥1,234.00 becomes nine stars.
        assertEquals(listOf("*****", "*".repeat(month.length)), listOf(text(trade, R.id.tvYesterdayAmount), text(trade, R.id.tvMonthAmount)))
        // The second tap comes a second later on the clock, and the test expects it to show the
        // figures again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        trade.findViewById<View>(R.id.tvAmount).performClick()
        assertEquals(listOf("¥2.18", month), listOf(text(trade, R.id.tvYesterdayAmount), text(trade, R.id.tvMonthAmount)))

        listOf(R.id.ll_direct_business, R.id.ll_team, R.id.ll_service_provider, R.id.bangdingcishulayout)
            .forEach { assertEquals(View.VISIBLE, shown(main, it)) }
        val mda = MerchantDataAnalysisActivity::class.java.name
        val ach = AchievementActivity::class.java.name
        listOf(
            Triple(R.id.jiaoyielayout, mda, 0), Triple(R.id.jiaoyibishulayout, mda, 1), Triple(R.id.yonghuxinzenglayout, mda, 2),
            Triple(R.id.bangdingcishulayout, mda, 3), Triple(R.id.ll_direct_business_achievement, ach, 1),
            Triple(R.id.ll_team_achievement, ach, 2), Triple(R.id.ll_service_provider_achievement, ServiceProviderAchievementActivity::class.java.name, -1)
        ).forEach { (block, screen, extra) ->
            main.findViewById<View>(block).performClick()
            // nextStartedActivity takes each start off in order, so every click is matched with
            // its own intent.
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(screen, intent.component!!.className)
            // MerchantDataAnalysisActivity reads its choice from type and the other screens read
            // ACHIEVEMENT_ACTIVITY_KEY_TYPE. -1 is getIntExtra's default, so it means the extra is
            // absent, as it is for ServiceProviderAchievementActivity.
            val key = if (screen == mda) "type" else "ACHIEVEMENT_ACTIVITY_KEY_TYPE"
            assertEquals(extra, intent.getIntExtra(key, -1))
        }
    }

    @Test fun blocksFollowRoleAndOrgLevel() {
        val sales = openTab(BackendStub.SALESMAN_PHONE)
        val counts = page(sales, R.id.linNumberMerchants)
        AppHost.waitUntil { text(counts, R.id.tvTotalMerchant) == "2" && text(counts, R.id.tvOwnCountMerchant) == "1" }
        // settle lets any later answer arrive before the count is checked again.
        AppHost.settle(300)
        assertEquals("1", text(counts, R.id.tvOwnCountMerchant)) // today's new merchants, not the merchant count
        assertEquals("今日新增商户数(个)", text(counts, R.id.tvOwnCountMerchantTitle))
        assertEquals(View.GONE, counts.findViewById<View>(R.id.llTeamCountMerchant).visibility)
        assertEquals(View.INVISIBLE, page(sales, R.id.linTurnover).findViewById<View>(R.id.llYesterdayCount).visibility)
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.INVISIBLE),
            listOf(R.id.ll_direct_business, R.id.ll_team, R.id.ll_service_provider, R.id.bangdingcishulayout).map { shown(sales, it) })

        // With O1 raised to level 2 before the provider signs in, only the service provider block
        // is hidden.
        BackendStub.edit { org("O1")!!.lvl = 2 }
        val provider = openTab(BackendStub.PROVIDER_PHONE)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE),
            listOf(R.id.ll_direct_business, R.id.ll_team, R.id.ll_service_provider, R.id.bangdingcishulayout).map { shown(provider, it) })
    }
}
