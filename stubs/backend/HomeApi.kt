// Stand-in for the app's backend (com.xs.wfm.net.XsHttpConfig.payHost): the home and performance endpoints of XsApi —
// daily figures, trade amounts and counts, merchant registrations and terminal bindings by day or month, and the
// performance (profit share) lists. Everything is worked out from the trades, merchants, orgs and terminals of the
// state, seen from the user: a salesman sees the merchants he signed up, a service provider its org's (direct) and
// those of the orgs below it (team).
package com.xs.wfm.stub

import com.xs.wfm.bean.DayInputBean
import com.xs.wfm.bean.DayTradeBean
import com.xs.wfm.bean.HomeStatisticsResponse
import com.xs.wfm.bean.PerformanceAmountResponse
import com.xs.wfm.bean.QeryTransNumResponseBean
import com.xs.wfm.bean.QeryTransNumResponseInnerBean
import com.xs.wfm.bean.QeryTransNumResponseItemBean
import com.xs.wfm.bean.QueryBillDetailResponseBean
import com.xs.wfm.bean.QueryPageDataResponseBean
import com.xs.wfm.bean.QueryPageDataResponseItemBean
import com.xs.wfm.bean.QueryPageDataResponseResponseItemBean
import com.xs.wfm.bean.QueryPayeeBillResponseBean
import com.xs.wfm.bean.QueryPayeeBillResponseItemBean
import com.xs.wfm.bean.QueryPerformanceDetailListItem
import com.xs.wfm.bean.QueryPerformanceDetailListResponse
import com.xs.wfm.bean.QueryTradePaymentDetailResponse
import com.xs.wfm.bean.QueryTradePaymentItem
import com.xs.wfm.bean.QueryTradePaymentResponse
import com.xs.wfm.bean.SelectDeviceBindResonseBean
import com.xs.wfm.bean.SelectDeviceBindResonseInnerBean
import com.xs.wfm.bean.SelectDeviceBindResonseItemBean
import java.math.BigDecimal
import java.time.LocalDate

/** One trade record as the user sees it; depth 0 = direct (the user's own org or salesman), 1 = a child org, ... */
private class Sale(val m: Merchant, val t: Trade, val date: LocalDate, val amt: BigDecimal, val depth: Int)

private fun BackendStub.sales(user: Account, days: ClosedRange<LocalDate>? = null): List<Sale> {
    val shops = state.visibleMerchants(user).associateBy { it.shopId }
    return state.trades.mapNotNull { t ->
        val m = shops[t.shop] ?: return@mapNotNull null
        val d = state.date(t.day)
        if (days != null && d !in days) return@mapNotNull null
        Sale(m, t, d, dec(t.amt), if (user.role == "1") 0 else state.depth(m.org, user.org) ?: 0)
    }
}

/** The service provider's share: the trade amount times the channel's profit rate. */
private fun BackendStub.profit(s: Sale): BigDecimal = s.amt.multiply(dec(state.profitRates.s(s.t.ch)))

/** The referral reward on a trade of an org one level down ("current") or further down ("next"). */
private fun BackendStub.reward(s: Sale): BigDecimal =
    s.amt.multiply(dec(state.rewardRates.s(if (s.depth == 1) "current" else "next")))

private fun amount(ss: List<Sale>) = money(sumOf(ss.map { it.amt }))

/** The merchants the user sees that registered within days, with their depth. */
private fun BackendStub.registrations(user: Account, days: ClosedRange<LocalDate>): List<Pair<Merchant, Int>> =
    state.visibleMerchants(user).filter { state.date(it.day) in days }
        .map { it to if (user.role == "1") 0 else state.depth(it.org, user.org) ?: 0 }

/** Sales narrowed to org (an org's id or orgNo: that org and those below it), when given. */
private fun BackendStub.underOrg(ss: List<Sale>, orgId: String?): List<Sale> {
    if (orgId.isNullOrBlank()) return ss
    val root = state.orgs.firstOrNull { it.id == orgId || it.orgNo == orgId } ?: refuse("机构不存在")
    return ss.filter { state.depth(it.m.org, root.id) != null }
}

/** The days of the request's date (key) in its dateUnit: the whole month by month; by day it must name one day. */
private fun unitSpan(c: Call, key: String): ClosedRange<LocalDate> {
    val d = span(c.need(key, "请选择日期"))
    if (isMonth(c.s("dateUnit"))) return d.start.withDayOfMonth(1)..d.start.withDayOfMonth(d.start.lengthOfMonth())
    if (d.start != d.endInclusive) refuse("日期格式错误：${c.s(key)}")
    return d
}

private fun byType(type: String?): (Sale) -> Boolean = when (type) {
    "1" -> { s -> s.depth == 0 }
    "2" -> { s -> s.depth > 0 }
    "3" -> { s -> s.depth == 1 }
    "4" -> { s -> s.depth >= 2 }
    else -> { _ -> true }
}

/** One performance list: rows by day or month (newest first), one page of them, and the totals of the range. */
private fun BackendStub.performance(c: Call, pick: (Sale) -> Boolean, rewards: Boolean): QueryTradePaymentResponse {
    val days = range(c.s("startDate"), c.s("endDate"))
    val unit = c.s("dateUnit")
    val ss = sales(c.me, days).filter(pick)
    val orgNo = state.org(c.me.org)!!.orgNo
    fun first(v: List<Sale>) = if (rewards) v.filter { it.depth == 1 } else v
    fun second(v: List<Sale>) = v.filter { it.depth >= 2 }
    fun earn(v: List<Sale>) = money(sumOf(v.map { if (rewards) reward(it) else profit(it) }))
    val rows = ss.groupBy { label(it.date, unit) }.toSortedMap(reverseOrder()).map { (k, v) ->
        QueryTradePaymentItem(
            tradeDate = k, profitAmount = earn(first(v)), tradeAmount = amount(first(v)), orgId = orgNo,
            rewardTradeAmount = if (rewards) amount(second(v)) else null,
            rewardProfitAmount = if (rewards) earn(second(v)) else null
        )
    }
    return QueryTradePaymentResponse(
        totalCount = rows.size.toString(), list = rows.page(c.int("page"), c.int("rows")),
        totalProfitAmount = earn(first(ss)), totalTradeAmount = amount(first(ss)),
        totalRewardProfitAmount = if (rewards) earn(second(ss)) else null,
        totalRewardTradeAmount = if (rewards) amount(second(ss)) else null
    )
}

internal fun BackendStub.homeRoutes() {

    post("dayInput") { c ->
        val days = range(c.s("startDateTime"), c.s("endDateTime"))
        val team = state.teamOrgs(c.me).filter { state.date(it.day) in days }
        DayInputBean(
            inputMerchantNum = registrations(c.me, days).size.toString(), inputOrgNum = team.size.toString(),
            orgId = state.org(c.me.org)!!.orgNo
        )
    }

    post("dayTrade") { c ->
        val ss = sales(c.me, range(c.s("startDateTime"), c.s("endDateTime")))
        DayTradeBean(
            merchantTradeAmt = amount(ss.filter { it.depth == 0 }), orgTradeAmt = amount(ss.filter { it.depth > 0 }),
            orgId = state.org(c.me.org)!!.orgNo
        )
    }

    post("queryHomeStatistics") { c ->
        val day = span(c.need("queryDate", "请选择日期")).start
        HomeStatisticsResponse(
            agentCount = state.teamOrgs(c.me).count { state.date(it.day) == day }.toString(),
            merchantCount = registrations(c.me, day..day).size.toString(),
            todayTotalTradeAmt = amount(sales(c.me, day..day)),
            yestTotalTradeAmt = amount(sales(c.me, day.minusDays(1)..day.minusDays(1)))
        )
    }

    get("queryPerformanceAmount") { c ->
        val today = LocalDate.now()
        val yesterday = today.minusDays(1)
        val month = sales(c.me, today.withDayOfMonth(1)..today)
        fun earn(v: List<Sale>) = money(sumOf(v.map { profit(it) }))
        PerformanceAmountResponse(
            monthEarnings = earn(month), todayTotalTradeAmt = amount(sales(c.me, today..today)),
            yesTerDayEarnings = earn(sales(c.me, yesterday..yesterday)), yestTotalTradeAmt = amount(sales(c.me, yesterday..yesterday)),
            ownCount = amount(month.filter { it.depth == 0 }), teamCount = amount(month.filter { it.depth > 0 }),
            total = earn(sales(c.me))
        )
    }

    get("queryMerchant") { c ->
        val all = registrations(c.me, LocalDate.MIN..LocalDate.MAX)
        PerformanceAmountResponse(
            monthEarnings = null, todayTotalTradeAmt = null, yesTerDayEarnings = null, yestTotalTradeAmt = null,
            ownCount = all.count { it.second == 0 }.toString(), teamCount = all.count { it.second > 0 }.toString(),
            total = all.size.toString()
        )
    }

    post("queryPayeeBill") { c ->
        val unit = c.s("dateUnit")
        val ss = sales(c.me, range(c.s("startDate"), c.s("endDate")))
        val rows = ss.groupBy { label(it.date, unit) }.toSortedMap(reverseOrder()).map { (k, v) ->
            QueryPayeeBillResponseItemBean(
                tradeDate = k, totalAmount = amount(v), mercTotalAmount = amount(v.filter { it.depth == 0 }),
                groupTotalAmount = amount(v.filter { it.depth > 0 })
            )
        }
        QueryPayeeBillResponseBean(totalAmount = amount(ss), list = rows.page(c.int("page"), c.int("rows")))
    }

    post("queryBillDetail") { c ->
        val ss = sales(c.me, unitSpan(c, "tradeDate")).filter(byType(c.s("type")))
        fun ch(code: String) = amount(ss.filter { it.t.ch == code })
        QueryBillDetailResponseBean(wfbTotalAmount = ch("wfb"), wxTotalAmount = ch("wx"), alpTotalAmount = ch("alp"), ysfTotalAmount = ch("ysf"))
    }

    post("queryPageData") { c ->
        val unit = c.s("dateUnit")
        val regs = registrations(c.me, range(c.s("startDate"), c.s("endDate")))
        val rows = regs.groupBy { label(state.date(it.first.day), unit) }.toSortedMap(reverseOrder())
            .map { (k, v) -> QueryPageDataResponseItemBean(tradeDate = k, total = v.size.toString()) }
        QueryPageDataResponseBean(
            ownCount = regs.count { it.second == 0 }.toString(), teamCount = regs.count { it.second > 0 }.toString(),
            total = regs.size.toString(), merchantRegisterList = rows.page(c.int("page"), c.int("rows"))
        )
    }

    post("getDayOrMonthTotal") { c ->
        val regs = registrations(c.me, unitSpan(c, "tradeDate"))
        QueryPageDataResponseResponseItemBean(ownCount = regs.count { it.second == 0 }.toString(), teamCount = regs.count { it.second > 0 }.toString())
    }

    post("queryTransNum") { c ->
        val time = c.obj("time")
        val page = c.obj("page")
        val unit = time.s("dateUnit")
        val ss = sales(c.me, range(time.s("startDate"), time.s("endDate")))
        val rows = ss.groupBy { label(it.date, unit) }.toSortedMap(reverseOrder())
            .map { (k, v) -> QeryTransNumResponseItemBean(tradeDate = k, orderNumber = v.sumOf { it.t.n }.toString()) }
        QeryTransNumResponseBean(
            pageData = QeryTransNumResponseInnerBean(rows.page(c.int("page", page), c.int("rows", page))),
            totalNumber = ss.sumOf { it.t.n }.toString()
        )
    }

    post("selectDeviceBind") { c ->
        val unit = if (c.s("dateType") == "1") "month" else "day"
        val days = range(c.s("startDate"), c.s("endDate"))
        val shops = state.visibleMerchants(c.me).map { it.shopId }.toSet()
        val events = state.bindLog.filter { it.shop in shops && state.date(it.day) in days }
        val rows = events.groupBy { label(state.date(it.day), unit) }.toSortedMap(reverseOrder())
            .map { (k, v) -> SelectDeviceBindResonseItemBean(createTime = k, bindNumber = v.size.toString()) }
        SelectDeviceBindResonseBean(
            data = SelectDeviceBindResonseInnerBean(total = rows.size.toString(), rows = rows.page(c.int("page"), c.int("rows"))),
            totalNumber = events.size.toString()
        )
    }

    post("queryDirectMerchantPerformance") { c -> performance(c, { it.depth == 0 }, rewards = false) }

    post("queryGroupPerformance") { c -> performance(c, { it.depth > 0 }, rewards = false) }

    post("queryRewardMerchantPerformance") { c -> performance(c, { it.depth > 0 }, rewards = true) }

    post("queryPerformanceDetail") { c ->
        val ss = underOrg(sales(c.me, unitSpan(c, "tradDate")), c.s("orgId")).filter(byType(c.s("type")))
        fun amt(ch: String) = amount(ss.filter { it.t.ch == ch })
        fun pro(ch: String) = money(sumOf(ss.filter { it.t.ch == ch }.map { profit(it) }))
        QueryTradePaymentDetailResponse(
            wfbTotalAmount = amt("wfb"), wfbProfitAmount = pro("wfb"), wxTotalAmount = amt("wx"), wxProfitAmount = pro("wx"),
            alpTotalAmount = amt("alp"), alpProfitAmount = pro("alp"), ysfTotalAmount = amt("ysf"), ysfProfitAmount = pro("ysf")
        )
    }

    post("queryPerformanceDetailList") { c ->
        val type = c.s("type")
        val ss = underOrg(sales(c.me, unitSpan(c, "tradDate")), c.s("orgId")).filter(byType(type))
        val rewards = type == "3" || type == "4"
        fun earn(v: List<Sale>) = sumOf(v.map { if (rewards) reward(it) else profit(it) })
        // Direct merchants are listed shop by shop, team and referral figures org by org; each with its channels.
        val groups = if (type == "1") ss.groupBy { it.m.shopId } else ss.groupBy { it.m.org }
        groups.values.sortedByDescending { v -> sumOf(v.map { it.amt }) }.map { v ->
            val org = state.org(v[0].m.org)!!
            val shop = if (type == "1") v[0].m else null
            QueryPerformanceDetailListResponse(
                list = channelNames.filterKeys { ch -> v.any { it.t.ch == ch } }.map { (ch, name) ->
                    val part = v.filter { it.t.ch == ch }
                    QueryPerformanceDetailListItem(
                        orgId = org.orgNo, orgName = org.name, profitAmount = money(earn(part)), shopName = shop?.shopName,
                        shopNo = shop?.shopId, tradeAmount = amount(part), tradeFeeType = name
                    )
                },
                orgName = org.name, orgNo = org.orgNo, shopName = shop?.shopName, shopNo = shop?.shopId,
                totalProfitAmount = money(earn(v)), totalTradeAmout = amount(v)
            )
        }
    }
}
