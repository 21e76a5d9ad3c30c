// Stand-in for the app's backend (com.xs.wfm.net.XsHttpConfig.payHost): the wallet endpoints of XsApi — balance,
// account bills, withdrawal and its password, the bound settlement card, bank and branch look-ups, and merchants'
// public (company) settlement accounts.
package com.xs.wfm.stub

import com.google.gson.JsonObject
import com.xs.wfm.bean.AgentBillBean
import com.xs.wfm.bean.BankCardListResponse
import com.xs.wfm.bean.BankPubCardInfoBean
import com.xs.wfm.bean.BankPubCheckBean
import com.xs.wfm.bean.BillDayBean
import com.xs.wfm.bean.BranchBankResponse
import com.xs.wfm.bean.BranchBankRowsResponse
import com.xs.wfm.bean.OrgAccountBalanceData
import com.xs.wfm.bean.PreWithdrawBean
import com.xs.wfm.bean.RecognizePicResponse
import java.math.BigDecimal

/** The org whose wallet the user manages; only a service provider has one. */
private fun BackendStub.wallet(c: Call): Org {
    if (c.me.role != "0") refuse("仅服务商可使用钱包功能")
    return state.org(c.me.org)!!
}

private fun withdrawPassword(p: String?) {
    if (p == null || !Regex("\\d{6}").matches(p)) refuse("提现密码须为6位数字")
}

/** The bank a card number belongs to, by its BIN (the longest matching prefix), with the card type. */
internal fun BackendStub.cardBank(cardNo: String?): Pair<Bank, String>? {
    if (cardNo == null) return null
    return state.banks.flatMap { b -> b.bins.map { (bin, type) -> Triple(b, bin, type) } }
        .filter { cardNo.startsWith(it.second) }.maxByOrNull { it.second.length }?.let { it.first to it.third }
}

/** A checked withdrawal: the amount, the fee and the card, against the org's available balance. */
private fun BackendStub.withdrawal(org: Org, amountText: String?, cardId: String?): Pair<BigDecimal, BigDecimal> {
    if (amountText == null || !Regex("\\d+(\\.\\d{1,2})?").matches(amountText)) refuse("请输入正确的提现金额")
    val amount = dec(amountText)
    val card = org.card ?: refuse("请先绑定银行卡")
    if (cardId != card.s("cardId")) refuse("提现银行卡不存在")
    val fee = dec(state.withdrawFee)
    if (amount <= fee) refuse("提现金额须大于手续费${money(fee)}元")
    if (amount > dec(org.available)) refuse("可提现余额不足")
    return amount to fee
}

private fun mask(cardNo: String?) = cardNo?.let { if (it.length > 10) it.take(6) + "*".repeat(it.length - 10) + it.takeLast(4) else it }

/** A page of branches (pages count from 0, as the app sends them) of the bank parentBankNo, whose name holds the keyword. */
private fun BackendStub.branchPage(c: Call): BranchBankResponse {
    val data = c.obj("data")
    val parent = data.s("parentBankNo")?.takeIf { it.isNotBlank() } ?: refuse("请先选择所属银行")
    val bank = state.bank(parent) ?: refuse("所属银行不存在")
    val word = data.s("bankName") ?: ""
    val rows = state.branches.filter { it.parent == parent && it.bankName.contains(word) }
        .map { BranchBankRowsResponse(bankNo = it.bankNo, bankName = it.bankName, bankCode = bank.bankCode, parentBankNo = it.parent) }
    val page = c.obj("page")
    return BranchBankResponse(rows.page(c.int("page", page), c.int("rows", page), zeroBased = true))
}

/** A merchant's public settlement account from the request fields (BankPubCardInfoRequest / BankPubCheckRequest). */
private fun BackendStub.publicAccount(c: Call, m: Merchant): JsonObject {
    val name = c.need("accountName", "请输入开户名称")
    m.profile.s("busLicName")?.let { if (it != name) refuse("开户名称须与营业执照名称一致") }
    if (!Regex("\\d{8,30}").matches(c.s("cardNo") ?: "")) refuse("对公账号有误")
    val bank = state.bank(c.s("bankNo")) ?: state.bank(c.s("parentBankNo")) ?: refuse("请选择开户银行")
    val branch = state.branches.firstOrNull { it.bankNo == c.s("bankBranchNo") && it.parent == bank.bankNo } ?: refuse("请选择开户支行")
    return jsonOf(
        "bankName" to bank.bankName, "accountName" to name, "cardNo" to c.s("cardNo"), "bankAccountType" to (c.s("bankAccountType") ?: "BC"),
        "cardType" to "DC", "bankBranchName" to branch.bankName, "bankBranchNo" to branch.bankNo, "bankNo" to bank.bankNo,
        "parentBankNo" to bank.bankNo, "bankCode" to bank.bankCode
    )
}

internal fun BackendStub.walletRoutes() {

    // Asked by every role (the settings screen builds its rows from the answer).
    get("isWithDrawPwd") { c -> if (state.org(c.me.org)!!.withdrawPwd != null) "Y" else "N" }

    get("getOrgAccountBalance") { c ->
        val org = wallet(c)
        OrgAccountBalanceData(availableBalance = org.available, balance = org.balance)
    }

    post("preWithdraw") { c ->
        val org = wallet(c)
        val (amount, fee) = withdrawal(org, c.s("withdrawAmount"), c.s("cardId"))
        PreWithdrawBean(fee = money(fee), withdrawAmount = money(amount), cardId = c.s("cardId"), orgId = org.orgNo)
    }

    post("applyWithdraw") { c ->
        val org = wallet(c)
        val pwd = org.withdrawPwd ?: refuse("请先设置提现密码")
        if (c.s("password") != pwd) refuse("提现密码错误", 1035)
        val (amount, fee) = withdrawal(org, c.s("withdrawAmount"), c.s("cardId"))
        if (c.s("fee") != null && dec(c.s("fee")).compareTo(fee) != 0) refuse("手续费已变更，请重新提交")
        org.balance = money(dec(org.balance) - amount)
        org.available = money(dec(org.available) - amount)
        state.bills.add(Bill(org.id, state.nowDay(), timeNow(), "04", money(amount), "0"))
        null
    }

    post("queryAgentBillList") { c ->
        val org = wallet(c)
        val month = c.s("billMonth")?.takeIf { it.isNotBlank() }?.let { span(it) }
        val type = c.s("tradeType")?.takeIf { it.isNotBlank() }
        val all = state.bills.filter { b -> b.org == org.id && (month == null || state.date(b.day) in month) && (type == null || b.type == type) }
            .sortedWith(compareByDescending<Bill> { it.day }.thenByDescending { it.time })
        fun monthOf(b: Bill) = state.date(b.day).toString().take(7)
        all.page(c.int("page"), c.int("rows")).groupBy { monthOf(it) }.map { (m, items) ->
            val whole = all.filter { monthOf(it) == m }
            AgentBillBean(
                agentBillList = items.map {
                    BillDayBean(
                        billMonth = m, tradeAmount = (if (it.dir == "1") "+" else "-") + it.amt,
                        tradeTime = "${state.date(it.day)} ${it.time}", tradeType = it.type, direction = it.dir
                    )
                },
                billMonth = m,
                expenditure = money(sumOf(whole.filter { it.dir == "0" }.map { dec(it.amt) })),
                income = money(sumOf(whole.filter { it.dir == "1" }.map { dec(it.amt) }))
            )
        }
    }

    post("retWithDrawPwdByUserName") { c ->
        val org = wallet(c)
        val phone = c.named().phone
        val type = c.s("codeType")
        if (type != "100012" && type != "100013") refuse("验证码类型错误")
        withdrawPassword(c.s("password"))
        checkCode(phone, type, c.s("code"), consume = true)
        org.withdrawPwd = c.s("password")
        null
    }

    post("checkOldPassword") { c ->
        val org = wallet(c)
        c.named()
        if (org.withdrawPwd == null) refuse("尚未设置提现密码")
        if (c.s("oldPassword") != org.withdrawPwd) refuse("原提现密码错误")
        null
    }

    post("updateWithPwdByUserName") { c ->
        val org = wallet(c)
        c.named()
        if (org.withdrawPwd == null) refuse("尚未设置提现密码")
        if (c.s("oldPassword") != org.withdrawPwd) refuse("原提现密码错误")
        withdrawPassword(c.s("password"))
        if (c.s("password") == org.withdrawPwd) refuse("新密码不能与原密码相同")
        org.withdrawPwd = c.s("password")
        null
    }

    get("getBankCardList") { c ->
        val card = wallet(c).card ?: return@get null
        val icon = url("files/bank_${card.s("bankCode")}.png")
        BankCardListResponse(
            accountType = card.s("accountType"), bGIcons = icon, bankName = card.s("bankName"), cardNo = mask(card.s("cardNo")),
            cardType = card.s("cardType"), savePath = icon, cardId = card.s("cardId")
        )
    }

    post("bindBankCard") { c ->
        val org = wallet(c)
        if (c.me.checkStatus != "00") refuse("请先完成实名认证")
        val cardNo = c.s("cardNo")
        if (!validCardNo(cardNo)) refuse("银行卡号有误")
        val bank = state.bank(c.s("parentBankNo")) ?: state.bank(c.s("bankNo")) ?: refuse("请选择所属银行")
        val bin = cardBank(cardNo)
        if (bin != null && bin.first.bankNo != bank.bankNo) refuse("卡号与所属银行不符")
        if (bin?.second == "CC") refuse("请绑定借记卡")
        val branch = state.branches.firstOrNull { it.bankNo == c.s("bankBranch") && it.parent == bank.bankNo } ?: refuse("请选择开户支行")
        if (!validPhone(c.s("reservedMobile"))) refuse("预留手机号格式错误")
        org.card = jsonOf(
            "cardId" to state.nextId("C"), "accountType" to "1", "accountName" to c.me.name, "bankCode" to bank.bankCode,
            "bankName" to bank.bankName, "cardNo" to cardNo, "cardType" to "DC", "bankNo" to bank.bankNo,
            "bankBranch" to branch.bankNo, "reservedMobile" to c.s("reservedMobile")
        )
        null
    }

    post("getCardInfo") { c ->
        val cardNo = c.s("cardNo")
        if (!validCardNo(cardNo)) refuse("银行卡号有误")
        val (bank, type) = cardBank(cardNo) ?: refuse("暂不支持该银行卡")
        RecognizePicResponse(
            bankCode = bank.bankCode, bankName = bank.bankName, bankNo = bank.bankNo, cardNo = cardNo, cardType = type,
            idName = null, idNo = null, mobile = null, picUrl = null, rspCod = "00", rspMsg = "成功", validity = null,
            parentBankNo = bank.bankNo, cardUrl = null, agreementLink = null
        )
    }

    post("queryBranchBank") { c -> branchPage(c) }

    post("queryBranchBankInfoAll") { c -> branchPage(c) }

    post("queryBankInfoTmpAll") { c ->
        val word = c.obj("data").s("bankName") ?: ""
        val page = c.obj("page")
        val rows = state.banks.filter { it.bankName.contains(word) }
            .map { BranchBankRowsResponse(bankNo = it.bankNo, bankName = it.bankName, bankCode = it.bankCode, parentBankNo = it.bankNo) }
        BranchBankResponse(rows.page(c.int("page", page), c.int("rows", page), zeroBased = true))
    }

    post("addBankPubCard") { c ->
        val m = state.merchantOf(c.me, c.s("shopId"))
        val card = publicAccount(c, m)
        card.put("id", state.nextId("P"))
        card.put("cardCheckStatus", "0")
        m.settleCard = card
        m.profile.put("settleAccountType", "3")
        BankPubCardInfoBean(card.s("id"))
    }

    post("commonCardCheck") { c ->
        val m = state.merchantOf(c.me, c.s("shopId"))
        val card = m.settleCard?.takeIf { it.s("cardNo") == c.s("cardNo") } ?: refuse("请先保存对公账户")
        publicAccount(c, m)
        val amount = dec(c.s("amount"))
        if (amount <= BigDecimal.ZERO || amount > BigDecimal.ONE) refuse("验证金额有误")
        // The stand-in pays the check amount at once and sees it arrive.
        card.put("cardCheckStatus", "1")
        BankPubCheckBean(payStatus = "1")
    }
}
