/*
 * Checks the app's shared rules under Robolectric. It covers how apiCall treats a thrown HTTP 401,
 * a failed response and a success; how SpHelper stores and clears values; how dates and amounts
 * are formatted; and how digits are grouped in phone and card fields. The run helper merges
 * apiCall's two callbacks into one pair and pumps the main loop through AppHost until one of them
 * has fired.
 */
package com.xs.template

import android.widget.EditText
import com.xs.template.bean.CommonResponseV1
import com.xs.template.bean.ErrorMessage
import com.xs.template.ext.apiCall
import com.xs.template.utils.AmountUtil
import com.xs.template.utils.DateUtils
import com.xs.template.utils.EditFormatUtil
import com.xs.template.utils.SpHelper
import com.xs.wfm.AppHost
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {

    /**
     * Collects String events posted on the default EventBus; it is registered only around the test
     * that needs it.
     */
    class Events {
        val received = mutableListOf<String>()

        @Subscribe
        fun on(event: String) {
            received.add(event)
        }
    }

    @Before
    fun closeLeftovers() {
        AppHost.closeLeftovers() // a main screen left by an earlier test would answer forced_offline with its own toast
    }

    /**
     * Whichever callback fires sets done, so the wait ends on error or success. If neither fires
     * within five seconds, waitUntil fails the test.
     */
    private fun <T> run(call: suspend () -> CommonResponseV1<T>?): Pair<T?, ErrorMessage?> {
        var data: T? = null
        var error: ErrorMessage? = null
        var done = false
        apiCall(false, true, call, { error = it; done = true }) { data = it; done = true }
        AppHost.waitUntil { done }
        // In each case below, one side of the pair is expected to be null.
        return data to error
    }

    @Test
    fun apiCallTurnsAThrown401IntoForcedOfflineWithoutAToast() {
        // Registered before the call so that the event posted during the call is caught.
        val events = Events().also { EventBus.getDefault().register(it) }
        try {
            val (data, error) = run<String> {
                // The body is empty with no media type; only the 401 code matters here.
                throw HttpException(Response.error<String>(401, ResponseBody.create(null, "")))
            }
            assertNull(data)
            assertEquals("401", error?.code)
            // Exactly one event arrives, and unlike a failed response, no toast is shown.
            assertEquals(listOf("forced_offline"), events.received)
            assertNull(ShadowToast.getTextOfLatestToast())
        } finally {
            EventBus.getDefault().unregister(events)
        }
    }

    @Test
    fun apiCallShowsAFailedResponsesMessageAndPassesItOn() {
        // A 500 with a message gives the message as the toast and as error.content, with the code
        // carried as the string "500".
        val (data, error) = run { CommonResponseV1<String>(null, 500, "余额不足") }
        assertNull(data)
        assertEquals("500", error?.code)
        assertEquals("余额不足", error?.content)
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun apiCallHandsOnTheDataOfASuccess() {
        // A 200 hands on the data and no error.
        val (data, error) = run { CommonResponseV1("Y", 200, "ok") }
        assertEquals("Y", data)
        assertNull(error)
    }

    @Test
    fun spHelperKeepsValuesUntilCleared() {
        SpHelper.saveValue("token", "abc")
        SpHelper.saveValue("privacy_agreement", false)
        assertEquals("abc", SpHelper.getString("token"))
        assertFalse(SpHelper.getBoolean("privacy_agreement", true))
        // After clear, getString gives "" and getBoolean gives the supplied default.
        SpHelper.clear()
        assertEquals("", SpHelper.getString("token"))
        assertTrue(SpHelper.getBoolean("privacy_agreement", true))
    }

    @Test
    fun formatsDatesAndAmounts() {
        val date = DateUtils.string2Date("2026-03-05", "yyyy-MM-dd")
        assertEquals("2026.03", DateUtils.date2String(date, "yyyy.MM"))
        // Amounts get thousands commas and two decimals; 0.005 rounds up to 0.01, and text that is
        // not a number gives 0.00.
        assertEquals("1,234,567.80", AmountUtil.formatAmountWithComma("1234567.8"))
        assertEquals("0.01", AmountUtil.formatAmountWithComma("0.005"))
        assertEquals("0.00", AmountUtil.formatAmountWithComma("abc"))
    }

    @Test
    fun groupsTypedPhoneAndCardNumbers() {
        // Grouping happens as the text is set: a phone number goes 3-4-4, and a 19-digit card goes
        // in fours with the 3 left over at the end.
        val phone = EditText(RuntimeEnvironment.getApplication()).also { EditFormatUtil.phoneNumAddSpace(it) }
        phone.setText("13812345678")
        assertEquals("138 1234 5678", phone.text.toString())
        val card = EditText(RuntimeEnvironment.getApplication()).also { EditFormatUtil.bankCardNumAddSpace(it) }
        card.setText("6222000011112222333")
        assertEquals("6222 0000 1111 2222 333", card.text.toString())
    }
}
