/*
 * Drives the bank-card screens through their views against the stubbed backend under Robolectric.
 * The screens covered are the card list, the bind form with its bank lookup, branch chooser and
 * card reading from a picture, and the paged, searchable branch list. Every test signs in first,
 * because open and signIn always do. BackendStub.edit changes the stub's data before a screen
 * loads it, and reset restores it partway through a test. pickBranch carries the chooser's result
 * back to the bind screen by hand.
 */
package com.xs.wfm.ui.setting.bank

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.R
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.stub.Branch
import com.xs.wfm.stub.StubState
import com.xs.wfm.ui.common.ChooseBankBranchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileInputStream
import java.time.Duration

class BankCardJobsTest : AppTest() {
    /**
     * The same picture serves as the album pick and as the camera photo, and both tests expect it
     * to read as card 6217001234567891.
     */
    private val sample = File(StubState.dir(), "samples/bankcard.png")

    /**
     * Every tap first moves the Robolectric clock one second forward, so two taps in a row are
     * never within a second of each other on the app's clock.
     */
    private fun tap(v: View) { ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); v.performClick() }
    private fun Activity.tap(id: Int) = tap(findViewById<View>(id))
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * The tests treat the bind button's enabled state as the form's own verdict on whether it may
     * be sent.
     */
    private fun BindBankCardActivity.canBind() = findViewById<View>(R.id.btn_bind_card).isEnabled

    /** Signs in and opens [cls] as its caller does (no extras). */
    private fun <T : Activity> open(cls: Class<T>): T { signIn(); return AppHost.launch(cls) }

    /** Signs in and drops what the main tabs asked to start (the location permission prompt). */
    private fun signIn() { val main = AppHost.signIn(); while (shadowOf(main).nextStartedActivity != null) Unit }

    /**
     * Types the key, then runs main-looper work queued within the next 300 ms. Callers still wait
     * on the list afterwards, because the search reply comes later.
     */
    private fun search(a: Activity, key: String) { a.type(R.id.et_bank_choose, key); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) }

    /** Taps the branch field, picks the row [name] in the branch list, and hands the choice back. */
    private fun pickBranch(bind: BindBankCardActivity, name: String) {
        bind.tap(R.id.tv_bank_branch_name_add_bank)
        // Peeks rather than takes, so the request stays queued for AppHost.follow, and keeps the
        // same Intent to route the result back.
        val request = shadowOf(bind).peekNextStartedActivity()
        val chooser = AppHost.follow(bind) as ChooseBankBranchActivity
        val rv = chooser.findViewById<RecyclerView>(R.id.rv_choose_bank)
        // Scans only the attached child rows, so the wanted branch must be laid out. It is
        // re-evaluated after waiting because the list fills asynchronously.
        fun row() = (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tv_item_bank_choose).text.toString() == name }
        AppHost.waitUntil { row() != null }
        tap(row()!!)
        // Choosing a row must finish the chooser.
        assertTrue(chooser.isFinishing)
        // Robolectric does not pass results between activities on its own, so the chooser's code
        // and intent are delivered to the bind screen here.
        shadowOf(bind).receiveResult(request, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
    }

    @Test fun cardListThenBindAnotherCardByBankAndBranch() {
        val list = open(BankCardListActivity::class.java)
        AppHost.waitUntil { list.text(R.id.tv_card_name) == "中国工商银行" }
        // Masking keeps the first six and last four digits and stars the rest one for one: 19
        // digits give 622202, then 9 stars, then 0123.
        assertEquals(listOf("储蓄卡", "622202*********0123"), listOf(list.text(R.id.tv_card_type), list.text(R.id.tv_card_number)))
        assertEquals("更换银行卡", list.text(R.id.uen_tv_right_title))
        list.tap(R.id.uen_tv_right_title)
        val bind = AppHost.follow(list) as BindBankCardActivity
        bind.type(R.id.et_bank_no_add_bank, "6217001234567891")
        // Digits are grouped in fours as typed, so 16 digits show with three spaces.
        assertEquals("6217 0012 3456 7891", bind.text(R.id.et_bank_no_add_bank))
        // Tapping the bank field looks the bank up from the typed number, and the name arrives
        // asynchronously.
        bind.tap(R.id.tv_bank_name_add_bank)
        AppHost.waitUntil { bind.text(R.id.tv_bank_name_add_bank) == "中国建设银行" }
        pickBranch(bind, "中国建设银行股份有限公司深圳福田支行")
        bind.type(R.id.et_phone_add_bank, "13900001111")
        assertTrue(bind.canBind())
        bind.tap(R.id.btn_bind_card)
        AppHost.waitUntil { bind.isFinishing }
        val done = AppHost.follow(bind) as BindBankCardResultActivity
        val card = BackendStub.boundCard()!!
        // The stored card holds the number without spaces, the branch code from the chosen branch,
        // and the phone as typed.
        assertEquals(listOf("6217001234567891", "中国建设银行", "105584000678", "13900001111"),
            listOf("cardNo", "bankName", "bankBranch", "reservedMobile").map { card.get(it).asString })
        done.tap(R.id.btn_bind_card_complete)
        assertTrue(done.isFinishing)
        val again = AppHost.launch(BankCardListActivity::class.java)
        AppHost.waitUntil { again.text(R.id.tv_card_name) == "中国建设银行" }
        // The same masking on 16 digits leaves 6 stars between 621700 and 7891.
        assertEquals("621700******7891", again.text(R.id.tv_card_number))
    }

    @Test fun noCardShowsTheEmptyViewAndAFailedLoadShowsNeither() {
        // Removing O1's card before the list opens makes it load with no card.
        BackendStub.edit { org("O1")!!.card = null }
        val list = open(BankCardListActivity::class.java)
        AppHost.waitUntil { list.shown(R.id.ll_empty_bank_list) }
        assertFalse(list.shown(R.id.fl_bank_card))
        // With no card, the title's right action is blank, so there is nothing to change.
        assertEquals("", list.text(R.id.uen_tv_right_title))
        list.tap(R.id.btn_bind_bank_card)
        assertTrue(AppHost.follow(list) is BindBankCardActivity)

        // Resets the stub to its first state and signs in again before changing the role, so only
        // the role differs from the first half.
        BackendStub.reset()
        signIn()
        BackendStub.edit { account(BackendStub.PROVIDER_PHONE)!!.role = "1" } // the server now refuses the wallet
        val failed = AppHost.launch(BankCardListActivity::class.java)
        AppHost.waitUntil { ShadowToast.getTextOfLatestToast() == "仅服务商可使用钱包功能" }
        // A refused load shows a toast and leaves both the empty view and the card view hidden.
        assertFalse(failed.shown(R.id.ll_empty_bank_list))
        assertFalse(failed.shown(R.id.fl_bank_card))
    }

    @Test fun cardNumberReadFromAnAlbumPictureOrACameraPhoto() {
        val bind = open(BindBankCardActivity::class.java)
        // The first tap on the camera icon only asks for permission.
        bind.tap(R.id.iv_bank_camera)
        val asked = shadowOf(bind).lastRequestedPermission
        // Robolectric does not answer permission requests, so the permissions are granted and the
        // callback is delivered by hand. Idling then lets the choice dialog appear.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        bind.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        AppHost.idle()
        // takePicture starts a picker whose result is a content Uri.
        tap(AppHost.dialogs().last().findViewById(R.id.takePicture))
        val pick = shadowOf(bind).nextStartedActivityForResult
        val picked = Uri.parse("content://media/external/images/media/7")
        // Serves the sample's bytes for that Uri through the shadow content resolver.
        shadowOf(bind.contentResolver).registerInputStream(picked, FileInputStream(sample))
        shadowOf(bind).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        AppHost.waitUntil { bind.text(R.id.tv_bank_name_add_bank) == "中国建设银行" }
        assertEquals("6217 0012 3456 7891", bind.text(R.id.et_bank_no_add_bank))
        // Reading the card fills the number and bank but not the phone, so the form stays
        // incomplete.
        assertEquals("", bind.text(R.id.et_phone_add_bank))
        assertFalse(bind.canBind())

        // A different number is typed first, so the later check shows that the photo replaced it.
        bind.type(R.id.et_bank_no_add_bank, "6222021234567890123")
        bind.tap(R.id.iv_bank_camera)
        // The takePhoto path runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        tap(AppHost.dialogs().last().findViewById(R.id.takePhoto))
        val shoot = shadowOf(bind).nextStartedActivityForResult
        // The camera intent's EXTRA_OUTPUT Uri names, by its last segment, the cache file the test
        // fills with the sample.
        val out = shoot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val photo = File(bind.cacheDir, out.lastPathSegment!!) // the app's private cache, reached through its FileProvider
        sample.copyTo(photo)
        // The result carries no data, since a photo arrives through EXTRA_OUTPUT.
        shadowOf(bind).receiveResult(shoot.intent, Activity.RESULT_OK, null)
        AppHost.waitUntil { bind.text(R.id.tv_bank_name_add_bank) == "中国建设银行" }
        assertEquals("6217 0012 3456 7891", bind.text(R.id.et_bank_no_add_bank))
        assertFalse(photo.exists()) // and not kept once read
    }

    @Test fun bindChecksAndRefusals() {
        val bind = open(BindBankCardActivity::class.java)
        // Before a bank is chosen, the branch field refuses with a toast and starts nothing.
        bind.tap(R.id.tv_bank_branch_name_add_bank)
        assertEquals("请先选择所属银行", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(bind).nextStartedActivity)
        bind.type(R.id.et_bank_no_add_bank, "6217001234567891")
        bind.type(R.id.et_bank_no_add_bank, "621700123456") // shortened: the number shown is the one looked up
        bind.tap(R.id.tv_bank_name_add_bank)
        // Twelve digits are refused locally with a toast.
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast())
        // Waiting 300 ms then checking the bank name shows that no lookup reply arrived late for
        // the refused number.
        AppHost.settle(300)
        assertEquals("", bind.text(R.id.tv_bank_name_add_bank))

        bind.type(R.id.et_bank_no_add_bank, "6217001234567891")
        bind.tap(R.id.tv_bank_name_add_bank)
        AppHost.waitUntil { bind.text(R.id.tv_bank_name_add_bank) == "中国建设银行" }
        // A 7-digit phone with no branch yet leaves the button disabled.
        bind.type(R.id.et_phone_add_bank, "1390000")
        assertFalse(bind.canBind())
        pickBranch(bind, "中国建设银行股份有限公司深圳南山支行") // after the phone: the button follows the branch too
        // The button enables with only 7 phone digits, so the phone's format is left to the
        // server, which refuses at the next step.
        assertTrue(bind.canBind())
        bind.tap(R.id.btn_bind_card)
        AppHost.waitUntil { ShadowToast.getTextOfLatestToast() == "预留手机号格式错误" }
        assertFalse(bind.isFinishing)
        // After the refusal the stub still holds the card from the list test, 6222021234567890123.
        assertEquals("6222021234567890123", BackendStub.boundCard()!!.get("cardNo").asString)

        bind.type(R.id.et_bank_no_add_bank, "6228481234567890")
        // Editing the card number clears the bank, the branch and the phone, and disables the
        // button again.
        assertEquals(listOf("", "", ""), listOf(R.id.tv_bank_name_add_bank, R.id.tv_bank_branch_name_add_bank, R.id.et_phone_add_bank).map { bind.text(it) })
        assertFalse(bind.canBind())
    }

    @Test fun branchListSearchesAndPages() {
        // Adds 43 branches under parent 105100000017 with codes from %05d. For example, 1 gives
        // 105584000001. Two branches already in the stub share that parent, which makes 45.
        BackendStub.edit { (1..43).forEach { branches.add(Branch("1055840%05d".format(it), "中国建设银行股份有限公司测试${it}号支行", "105100000017")) } }
        signIn()
        val chooser = AppHost.launch(ChooseBankBranchActivity::class.java, Intent().putExtra("parentBankNo", "105100000017"))
        val rv = chooser.findViewById<RecyclerView>(R.id.rv_choose_bank)
        // Pages hold 20 rows, so the total goes 20, then 40, then 45.
        AppHost.waitUntil { rv.adapter!!.itemCount == 20 }
        // Scrolling to the bottom asks for page two. The small bounce while it loads must not ask
        // again, so after settling the total is 40, not 60.
        rv.scrollBy(0, 100000)
        rv.scrollBy(0, -10)
        rv.scrollBy(0, 10) // more scrolling while the next page loads asks for it once
        AppHost.settle()
        assertEquals(40, rv.adapter!!.itemCount)
        rv.scrollBy(0, 100000)
        // The third page holds the last 5 rows.
        AppHost.waitUntil { rv.adapter!!.itemCount == 45 }
        // The search runs after the 300 ms idle and replaces the paged list with its matches.
        search(chooser, "福田")
        AppHost.waitUntil { rv.adapter!!.itemCount == 1 }
        assertEquals("中国建设银行股份有限公司深圳福田支行", rv.getChildAt(0).findViewById<TextView>(R.id.tv_item_bank_choose).text.toString())
        search(chooser, "无此支行")
        // No match shows the empty image and hides the list.
        AppHost.waitUntil { chooser.shown(R.id.iv_empty_bank_choose) }
        assertFalse(chooser.shown(R.id.rv_choose_bank))
    }
}
