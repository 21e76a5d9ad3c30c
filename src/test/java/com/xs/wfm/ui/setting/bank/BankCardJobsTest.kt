package com.xs.wfm.ui.setting.bank

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xs.wfm.AppHost
import com.xs.wfm.R
import com.xs.wfm.base.XsConstant
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.ui.common.ChooseBankBranchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BankCardJobsTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHost.startBackend() }
    }

    @Before fun reset() { BackendStub.reset() }

    private fun tap(v: View) { ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); v.performClick() }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup)
            (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    /** Signs in, opens the Mine tab and taps its row [label]; answers the screen it opens. */
    private fun fromMine(label: String): Activity {
        val main = AppHost.signIn()
        tap(main.findViewById(R.id.ll_mine_main))
        val rv = main.findViewById<RecyclerView>(R.id.rv_mine)
        AppHost.waitUntil { XsConstant.AppConfig.checkStatus == "00" && (0 until rv.childCount).any { texts(rv.getChildAt(it)).contains(label) } }
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { texts(it).contains(label) }
        tap(row.findViewById(R.id.ll_mine_item))
        return AppHost.follow(main)!!
    }

    @Test fun listShowsTheCardAndBindsAnotherThroughBankAndBranch() {
        val list = fromMine("银行卡") as BankCardListActivity
        AppHost.waitUntil { list.text(R.id.tv_card_name) == "中国工商银行" }
        println(AppHost.visibleTexts(list))
        tap(list.findViewById(R.id.uen_tv_right_title))
        val bind = AppHost.follow(list) as BindBankCardActivity
        bind.findViewById<EditText>(R.id.et_bank_no_add_bank).setText("6217001234567891")
        println(AppHost.visibleTexts(bind))
        tap(bind.findViewById(R.id.tv_bank_name_add_bank))
        AppHost.waitUntil { bind.text(R.id.tv_bank_name_add_bank) == "中国建设银行" }
        tap(bind.findViewById(R.id.tv_bank_branch_name_add_bank))
        val request = shadowOf(bind).peekNextStartedActivity()
        val branch = AppHost.follow(bind) as ChooseBankBranchActivity
        val rv = branch.findViewById<RecyclerView>(R.id.rv_choose_bank)
        AppHost.waitUntil { rv.adapter!!.itemCount == 2 }
        AppHost.settle(500)
        println(AppHost.visibleTexts(branch))
        println("dialogs " + AppHost.dialogs().size)
        tap(rv.getChildAt(1))
        assertTrue(branch.isFinishing)
        shadowOf(bind).receiveResult(request, shadowOf(branch).resultCode, shadowOf(branch).resultIntent)
        bind.findViewById<EditText>(R.id.et_phone_add_bank).setText("13900001111")
        println(AppHost.visibleTexts(bind))
        assertTrue(bind.findViewById<View>(R.id.btn_bind_card).isEnabled)
        tap(bind.findViewById(R.id.btn_bind_card))
        AppHost.waitUntil { bind.isFinishing }
        val result = AppHost.follow(bind) as BindBankCardResultActivity
        println(BackendStub.boundCard())
        tap(result.findViewById(R.id.btn_bind_card_complete))
        assertTrue(result.isFinishing)
    }
}
