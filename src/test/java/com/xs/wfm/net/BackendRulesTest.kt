/*
 * Checks the backend's answers as the app sees them: every request goes through XsApiRepository
 * inside apiCall, and the call helper turns apiCall's success or error callback into a pair.
 * signIn asks for a code and logs in with the code BackendStub last issued for the phone. It then
 * stores the token in AppConfig, so later calls carry it; tests that skip signIn run without a
 * token. Events records every String event posted on the default EventBus.
 */
package com.xs.wfm.net

import com.xs.template.bean.CommonResponseV1
import com.xs.template.bean.ErrorMessage
import com.xs.template.config.AppConfig
import com.xs.template.ext.apiCall
import com.xs.wfm.AppHost
import com.xs.wfm.AppTest
import com.xs.wfm.bean.AgentBusinessManQuery
import com.xs.wfm.bean.BindBankCardRequest
import com.xs.wfm.bean.Page
import com.xs.wfm.bean.RequestLoginBean
import com.xs.wfm.bean.RequestSendVerCodeBean
import com.xs.wfm.stub.BackendStub
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The stand-in's rules, reached through XsApiRepository and apiCall as the app's view models reach them. */
class BackendRulesTest : AppTest() {
    private val repo = XsApiRepository()
    private val phone = BackendStub.PROVIDER_PHONE

    /**
     * Runs block through apiCall and holds the test in AppHost.waitUntil until one callback has
     * fired. The error callback yields (null, message) and the success callback yields (data,
     * null). result is the only signal, so a request that never answers keeps the test waiting.
     */
    private fun <T> call(block: suspend () -> CommonResponseV1<T>?): Pair<T?, ErrorMessage?> {
        var result: Pair<T?, ErrorMessage?>? = null
        apiCall(false, true, block, { result = null to it }) { result = it to null }
        AppHost.waitUntil { result != null }
        return result!!
    }

    private fun signIn() {
        call { repo.sendVerCode(RequestSendVerCodeBean(phone, "100006")) }
        val (login, _) = call { repo.login(RequestLoginBean().apply { username = phone; password = BackendStub.lastCode(phone, "100006") }) }
        AppConfig.accessToken = login!!.access_token!!
    }

    class Events {
        val received = mutableListOf<String>()

        @Subscribe
        fun on(event: String) {
            received.add(event)
        }
    }

    @Test
    fun aWrongSmsCodeFailsWithTheServersMessage() {
        call { repo.sendVerCode(RequestSendVerCodeBean(phone, "100006")) }
        // Picks a code that surely differs from the one issued: 111111 when the issued code is
        // 000000, otherwise 000000.
        val wrong = if (BackendStub.lastCode(phone, "100006") == "000000") "111111" else "000000"
        val (login, error) = call { repo.login(RequestLoginBean().apply { username = phone; password = wrong }) }
        assertNull(login)
        assertNotEquals("200", error!!.code)
        assertTrue(error.content!!.isNotBlank())
    }

    @Test
    fun aMissingTokenGives401AndForcedOffline() {
        // The subscriber is registered before the call, so the forced_offline event posted for the
        // 401 is caught. finally unregisters it, so later tests do not keep it.
        val events = Events().also { EventBus.getDefault().register(it) }
        try {
            val (balance, error) = call { repo.getOrgAccountBalance() }
            assertNull(balance)
            assertEquals("401", error!!.code)
            assertEquals(listOf("forced_offline"), events.received)
        } finally {
            EventBus.getDefault().unregister(events)
        }
    }

    @Test
    fun aBoundCardIsSeenByTheNextQuery() {
        signIn()
        val card = BindBankCardRequest(
            "", "103584000234", "中国农业银行", "103100000026", "6228480012345671", "DC", "103100000026", "13900000000"
        )
        call { repo.bindBankCard(card) }
        val (list, _) = call { repo.getBankCardList() }
        assertEquals("中国农业银行", list!!.bankName)
        assertTrue(list.cardNo!!.endsWith("5671"))
    }

    @Test
    fun pagingReturnsTheNextRows() {
        signIn()
        val (first, _) = call { repo.querySalesMan(AgentBusinessManQuery(page = Page(1, 1))) }
        // The same query with Page(1, 1) and Page(2, 1) must give a non-empty second page that
        // shares no userName with the single row of the first.
        val (second, _) = call { repo.querySalesMan(AgentBusinessManQuery(page = Page(2, 1))) }
        assertEquals(1, first!!.rows!!.size)
        val firstNames = first.rows!!.map { it.userName }
        assertTrue(second!!.rows!!.isNotEmpty())
        assertTrue(second.rows!!.none { it.userName in firstNames })
    }
}
