// Stand-in for the app's backend (com.xs.wfm.net.XsHttpConfig.payHost): the salesman and terminal endpoints of XsApi —
// a service provider's salesmen (list, add with an SMS code, unbind, counts) and the terminals bound to a merchant
// (list, bind, rebind, unbind).
package com.xs.wfm.stub

import com.xs.wfm.bean.AgentBusinessMan
import com.xs.wfm.bean.CommonRspBean
import com.xs.wfm.bean.ListAgentBusinessMan
import com.xs.wfm.bean.SalesManCollect
import com.xs.wfm.bean.TerminalBindBean

/** The org whose salesmen the user manages; only a service provider has any. */
private fun BackendStub.team(c: Call): Org {
    if (c.me.role != "0") refuse("仅服务商可管理业务员")
    return state.org(c.me.org)!!
}

private fun BackendStub.salesman(a: Account, org: Org) = AgentBusinessMan(
    appOdName = org.name, bindTime = "${state.date(a.day)} ${a.time}",
    unbindTime = a.unbindDay?.let { "${state.date(it)} ${a.unbindTime}" }, bussinessManName = a.name, orgId = org.orgNo,
    orgType = org.type, remark = a.remark, userName = a.phone, verifyCode = null
)

/** Salesmen of org (bound or unbound) whose phone or name holds a keyword of the query, one page of them. */
private fun BackendStub.salesmen(c: Call, bound: Boolean): ListAgentBusinessMan {
    val org = team(c)
    val data = c.obj("data")
    val words = listOfNotNull(data.s("userName"), data.s("bussinessManName")).filter { it.isNotBlank() }
    val page = c.obj("page")
    val rows = state.accounts
        .filter { it.role == "1" && it.org == org.id && it.active == bound }
        .filter { a -> words.isEmpty() || words.any { a.phone.contains(it) || a.name.contains(it) } }
        .sortedWith(if (bound) compareByDescending<Account> { it.day }.thenByDescending { it.time }
                    else compareByDescending<Account> { it.unbindDay }.thenByDescending { it.unbindTime })
        .map { salesman(it, org) }
    return ListAgentBusinessMan(rows.page(c.int("page", page), c.int("rows", page)))
}

private fun BackendStub.terminalOf(devNo: String?): Terminal {
    val sn = devNo?.trim()?.takeIf { it.isNotEmpty() } ?: refuse("设备SN号不能为空")
    return state.terminals.firstOrNull { it.devNo.equals(sn, ignoreCase = true) } ?: refuse("设备不存在，请核对SN号")
}

/** Checks a bind request: a merchant that is open, a terminal name and a known terminal. */
private fun BackendStub.bindRequest(c: Call): Pair<Merchant, Terminal> {
    val m = state.merchantOf(c.me, c.s("shopId"))
    if (m.applyStatus != "3" && m.profile.s("spotCheckStatus") != "1") refuse("商户未开通，不能绑定终端")
    val name = c.need("terminalName", "请设定终端名称")
    if (name.length > 20) refuse("终端名称不能超过20个字")
    val t = terminalOf(c.s("devNo"))
    if (t.shop == m.shopId) refuse("该设备已绑定本商户")
    return m to t
}

private fun BackendStub.bind(m: Merchant, t: Terminal, name: String) {
    t.shop = m.shopId
    t.name = name
    t.day = state.nowDay()
    t.time = timeNow()
    state.bindLog.add(BindEvent(t.devNo, m.shopId, t.day!!))
}

internal fun BackendStub.teamRoutes() {

    post("querySalesMan") { c -> salesmen(c, bound = true) }

    post("queryUnbindSalesMan") { c -> salesmen(c, bound = false) }

    get("querySalesManCollect") { c ->
        val org = team(c)
        val all = state.accounts.filter { it.role == "1" && it.org == org.id }
        SalesManCollect(
            todayAddNum = all.count { it.active && it.day == state.nowDay() }.toString(),
            totalNum = all.count { it.active }.toString(), unbindNum = all.count { !it.active }.toString()
        )
    }

    post("addSalesMan") { c ->
        val org = team(c)
        val name = c.need("bussinessManName", "请输入业务员姓名").trim()
        if (name.length > 20) refuse("姓名不能超过20个字")
        val phone = c.need("userName", "请输入手机号")
        if (!validPhone(phone)) refuse("手机号格式错误")
        val old = state.account(phone)
        if (old != null && (old.active || old.role != "1")) refuse("该手机号已注册")
        checkCode(phone, "100010", c.s("verifyCode"), consume = true)
        val a = old ?: Account(phone = phone, userId = state.nextId("U"), role = "1").also { state.accounts.add(it) }
        a.name = name
        a.org = org.id
        a.day = state.nowDay()
        a.time = timeNow()
        a.unbindDay = null
        a.unbindTime = null
        a.remark = null
        null
    }

    post("unbindSalesMan") { c ->
        val org = team(c)
        val a = state.accounts.firstOrNull { it.role == "1" && it.org == org.id && it.active && it.phone == c.s("userName") }
            ?: refuse("业务员不存在")
        a.unbindDay = state.nowDay()
        a.unbindTime = timeNow()
        a.remark = c.s("remark")?.takeIf { it.isNotBlank() }
        // The salesman is signed out everywhere.
        state.sessions.values.removeAll { it == a.phone }
        state.refreshTokens.values.removeAll { it == a.phone }
        null
    }

    post("devBindRecQuery") { c ->
        val m = state.merchantOf(c.me, c.s("shopId"))
        val today = state.nowDay()
        state.terminals.filter { it.shop == m.shopId }.sortedWith(compareByDescending<Terminal> { it.day }.thenByDescending { it.time })
            .map { t ->
                val sold = state.trades.filter { it.dev == t.devNo && it.shop == m.shopId && it.day == today }
                TerminalBindBean(
                    deviceTypeName = t.typeName, deviceTypeCode = t.typeCode, devNo = t.devNo,
                    devBindTime = "${state.date(t.day ?: today)} ${t.time ?: "00:00:00"}", devStatus = "1",
                    dailyTotalTradeCnt = sold.sumOf { it.n }.toString(), dailyTotalAmount = money(sumOf(sold.map { dec(it.amt) })),
                    devPicUrl = null, termType = t.termType
                )
            }
    }

    post("devBind") { c ->
        val (m, t) = bindRequest(c)
        if (t.shop != null) {
            val other = state.merchant(t.shop)?.shopName ?: t.shop
            return@post CommonRspBean(rspCod = "01", rspMsg = "该设备已绑定商户「$other」，确定要换绑到当前商户吗？")
        }
        bind(m, t, c.s("terminalName")!!)
        CommonRspBean(rspCod = "00", rspMsg = "绑定成功")
    }

    post("devBindCard") { c ->
        val (m, t) = bindRequest(c)
        bind(m, t, c.s("terminalName")!!)
        null
    }

    post("unBind") { c ->
        val m = state.merchantOf(c.me, c.s("shopId"))
        if (c.me.role != "0") refuse("仅服务商可解绑终端")
        val t = terminalOf(c.s("devNo"))
        if (t.shop != m.shopId) refuse("该设备未绑定本商户")
        if (t.termType == "2") refuse("该类设备不支持解绑")
        t.shop = null
        t.name = null
        t.day = null
        t.time = null
        null
    }
}
