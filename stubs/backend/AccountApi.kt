// Stand-in for the app's backend (com.xs.wfm.net.XsHttpConfig.payHost): the account endpoints of XsApi — SMS codes,
// login and tokens, the user's profile, login password, real-name and company certification, the app version check
// and the home menus.
package com.xs.wfm.stub

import com.google.gson.JsonArray
import com.xs.wfm.bean.ActivityMenu
import com.xs.wfm.bean.AddMerchartMenu
import com.xs.wfm.bean.AgentBasicInfoData
import com.xs.wfm.bean.AgentInfoBean
import com.xs.wfm.bean.BaseUser
import com.xs.wfm.bean.CompanyAuthInfoResponse
import com.xs.wfm.bean.DevAgentMenu
import com.xs.wfm.bean.HomeMenuData
import com.xs.wfm.bean.ImageInfo
import com.xs.wfm.bean.LoginResultBean
import com.xs.wfm.bean.MyAgentMenu
import com.xs.wfm.bean.MyMerchartMenu
import com.xs.wfm.bean.MyRecommondMenu
import com.xs.wfm.bean.OperationMenuBean
import com.xs.wfm.bean.RealNameAuthQueryResponse
import com.xs.wfm.bean.RecommondAgentMenu
import com.xs.wfm.bean.TerminalMenu
import com.xs.wfm.bean.UserInfoResponse
import com.xs.wfm.bean.VersionBean

/** Verification code types the app sends. */
private val codeTypes = mapOf(
    "100006" to "登录", "100010" to "添加业务员", "100011" to "找回登录密码", "100012" to "设置提现密码", "100013" to "找回提现密码"
)

/** 8-20 characters mixing at least two of letters, digits and symbols. */
internal fun checkLoginPassword(p: String?) {
    if (p == null || p.length !in 8..20) refuse("密码须为8-20位")
    val kinds = listOf(Regex("[0-9]"), Regex("[a-zA-Z]"), Regex("[^0-9a-zA-Z]")).count { it.containsMatchIn(p) }
    if (kinds < 2) refuse("密码须包含字母、数字、符号中的至少两种")
}

/** The account a "...ByUserName" request names by its userName (the login phone): it must be the token's account. */
internal fun Call.named(): Account {
    if (need("userName", "用户名不能为空") != me.phone) refuse("账号不一致")
    return me
}

/** Compares dotted versions numerically ("1.10.0" > "1.9.2"). */
internal fun compareVersions(a: String?, b: String?): Int {
    val x = (a ?: "").split('.').map { it.toIntOrNull() ?: 0 }
    val y = (b ?: "").split('.').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(x.size, y.size)) {
        val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
        if (d != 0) return d
    }
    return 0
}

/**
 * Both tokens are stored with no expiry time, yet the answer gives expires_in "7200", which under
 * OAuth 2.0 means the access token lapses after 7200 seconds. Refreshing removes only the used
 * refresh token, so earlier access tokens keep working here.
 */
private fun BackendStub.issueTokens(acc: Account): LoginResultBean {
    val access = randomToken()
    val refresh = randomToken()
    state.sessions[access] = acc.phone
    state.refreshTokens[refresh] = acc.phone
    return LoginResultBean(
        access_token = access, expires_in = "7200", license = state.org(acc.org)?.company?.s("busLicNum"),
        refresh_token = refresh, scope = "app", token_type = "bearer", uim_token = randomToken(), imServerUrl = null,
        openId = acc.userId, role = acc.role
    )
}

internal fun BackendStub.accountRoutes() {

    post("sendVerCode", open = true) { c ->
        val phone = c.need("phoneNumber", "请输入手机号")
        if (!validPhone(phone)) refuse("手机号格式错误")
        val type = c.need("type", "验证码类型不能为空")
        if (type !in codeTypes) refuse("验证码类型错误")
        val acc = state.account(phone)
        if (type == "100010") {
            if (acc != null && (acc.active || acc.role != "1")) refuse("该手机号已注册")
        } else if (acc == null || !acc.active) {
            refuse("该手机号未注册")
        }
        sendSms(phone, type)
        null
    }

    post("login", open = true) { c ->
        val phone = c.need("username", "请输入手机号")
        val secret = c.need("password", "请输入验证码")
        val acc = state.account(phone) ?: refuse("账号不存在")
        if (!acc.active) refuse("账号已停用，请联系服务商")
        // The app logs in with the SMS code; the login password is accepted too.
        if (secret != acc.password) checkCode(phone, "100006", secret, consume = true)
        issueTokens(acc)
    }

    post("refreshToken", open = true) { c ->
        val phone = state.refreshTokens.remove(c.s("refreshToken") ?: "") ?: refuse("登录已过期，请重新登录", 401)
        val acc = state.account(phone)?.takeIf { it.active } ?: refuse("账号已停用，请联系服务商", 401)
        issueTokens(acc)
    }

    get("fetch") { c ->
        val me = c.me
        val org = state.org(me.org)!!
        if (org.frozen) refuse("服务商状态异常", 401)
        UserInfoResponse(
            baseUser = BaseUser(
                age = null, allotFlag = "0", departmentId = org.orgNo, email = org.email, orgLvl = org.lvl.toString(),
                password = null, phone = me.phone, role = me.role, sex = me.sex, userId = me.userId, userName = me.phone,
                userReallyName = me.name, userStatus = "1"
            ),
            permissions = if (me.role == "0") listOf("merchant", "terminal", "salesman", "wallet") else listOf("merchant", "terminal"),
            roles = listOf(me.role.toInt())
        )
    }

    post("checkVerifyCode", open = true) { c ->
        checkCode(c.s("userName"), c.s("codeType"), c.s("code"), consume = false)
        null
    }

    post("retPasswordByUserName", open = true) { c ->
        val phone = c.need("userName", "请输入手机号")
        val acc = state.account(phone)?.takeIf { it.active } ?: refuse("该手机号未注册")
        checkLoginPassword(c.s("password"))
        checkCode(phone, c.s("codeType") ?: "100011", c.s("code"), consume = true)
        acc.password = c.s("password")!!
        null
    }

    post("updatePasswordByUserName") { c ->
        val me = c.named()
        if (c.s("oldPassword") != me.password) refuse("原密码错误")
        checkLoginPassword(c.s("password"))
        if (c.s("password") == me.password) refuse("新密码不能与原密码相同")
        me.password = c.s("password")!!
        null
    }

    get("queryAgentInfo") { c ->
        val org = state.org(c.me.org)!!
        AgentInfoBean(name = org.name, orgNo = org.orgNo, phone = c.me.phone, type = org.type)
    }

    get("queryAgentBasicInfo") { c ->
        val me = c.me
        val org = state.org(me.org)!!
        AgentBasicInfoData(
            phone = me.phone, email = org.email, busLicName = org.company?.s("busLicName"), busContact = org.busContact,
            busPhone = org.busPhone, userName = me.phone, checkStatus = me.checkStatus, auditStatus = org.companyStatus,
            orgName = org.name, orgNo = org.orgNo, orgType = org.type, companyStatus = org.companyStatus,
            recommendationCode = org.recommendCode
        )
    }

    post("updateAgentBasicInfo") { c ->
        if (c.me.role != "0") refuse("仅服务商可修改资料")
        val org = state.org(c.me.org)!!
        c.s("busContact")?.let { if (it.isBlank() || it.length > 20) refuse("联系人须为1-20个字") }
        c.s("busPhone")?.let { if (!Regex("[0-9-]{7,13}").matches(it)) refuse("联系电话格式错误") }
        c.s("email")?.let { if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(it)) refuse("邮箱格式错误") }
        c.s("busContact")?.let { org.busContact = it }
        c.s("busPhone")?.let { org.busPhone = it }
        c.s("email")?.let { org.email = it }
        "修改成功"
    }

    post("realNameAuth") { c ->
        val me = c.me
        if (me.checkStatus == "00") refuse("已完成实名认证")
        val name = c.need("userRealName", "请输入姓名")
        val cerNo = c.need("cerNo", "请输入身份证号")
        if (!validIdNo(cerNo)) refuse("身份证号码有误")
        val imgs = c.json.getAsJsonArray("imgInfos") ?: JsonArray()
        for (type in listOf("4", "5")) {
            if (imgs.none { it.asJsonObject.s("imageType") == type && !it.asJsonObject.s("savePath").isNullOrBlank() }) {
                refuse(if (type == "4") "请上传身份证人像面" else "请上传身份证国徽面")
            }
        }
        me.name = name
        me.cerNo = cerNo
        me.imgInfos = imgs
        me.checkStatus = "00"
        null
    }

    get("queryRealNameInfo") { c ->
        val me = c.me
        if (me.checkStatus != "00") refuse("尚未实名认证")
        RealNameAuthQueryResponse(
            cerNo = me.cerNo, userRealName = me.name,
            imgInfos = me.imgInfos?.map { ImageInfo(it.asJsonObject.s("imageType"), url(it.asJsonObject.s("savePath"))) } ?: emptyList()
        )
    }

    post("companyAuth") { c ->
        if (c.me.role != "0") refuse("仅服务商可进行企业认证")
        val org = state.org(c.me.org)!!
        when (org.companyStatus) {
            "00" -> refuse("企业认证已通过")
            "02" -> refuse("企业认证审核中，请勿重复提交")
        }
        c.need("busLicName", "请上传营业执照")
        if (!Regex("[0-9A-Z]{15}|[0-9A-Z]{18}").matches(c.s("busLicNum") ?: "")) refuse("营业执照编号有误")
        if (!validCardNo(c.s("cardNo"))) refuse("银行卡号有误")
        val bank = state.bank(c.s("parentBankNo")) ?: refuse("请选择开户银行")
        if (state.branches.none { it.bankNo == c.s("bankBranch") && it.parent == bank.bankNo }) refuse("请选择开户支行")
        if (!validPhone(c.s("reservedMobile"))) refuse("预留手机号格式错误")
        val imgs = c.json.getAsJsonArray("imgInfos") ?: JsonArray()
        if (imgs.none { it.asJsonObject.s("imageType") == "0" && !it.asJsonObject.s("savePath").isNullOrBlank() }) refuse("请上传营业执照")
        if (imgs.none { it.asJsonObject.s("imageType") == "12" && !it.asJsonObject.s("savePath").isNullOrBlank() }) refuse("请上传银行卡照片")
        org.company = c.json.deepCopy().apply {
            put("accountName", c.s("busLicName"))
            put("bankName", bank.bankName)
            put("checkRemark", "审核中")
        }
        org.companyStatus = "02"
        null
    }

    get("queryCompanyAuthInfo") { c ->
        val co = state.org(c.me.org)!!.company ?: refuse("尚未提交企业认证")
        gson.fromJson(co, CompanyAuthInfoResponse::class.java).let { r -> r.copy(imgInfos = r.imgInfos?.map { it.copy(savePath = url(it.savePath)) }) }
    }

    post("updateVersion", open = true) { c ->
        val v = state.version
        val st = v.s("state") ?: "2"
        val newer = compareVersions(v.s("phoneVersion"), c.s("version")) > 0
        VersionBean(
            downLoadUrl = url(v.s("downLoadUrl")), state = if (st != "2" && newer) st else "2",
            phoneVersion = v.s("phoneVersion") ?: "", versionDetail = v.s("versionDetail")
        )
    }

    get("operationMenu") { c ->
        val m = state.operationMenu.getAsJsonObject(c.me.role) ?: refuse("无可用菜单")
        fun flags(key: String) = m.getAsJsonArray(key)?.let { it[0].asBoolean to it[1].asBoolean } ?: (false to false)
        OperationMenuBean(
            activityMenu = flags("activityMenu").let { ActivityMenu(it.first, it.second) },
            addMerchartMenu = flags("addMerchartMenu").let { AddMerchartMenu(it.first, it.second) },
            devAgentMenu = flags("devAgentMenu").let { DevAgentMenu(it.first, it.second) },
            myAgentMenu = flags("myAgentMenu").let { MyAgentMenu(it.first, it.second) },
            myMerchartMenu = flags("myMerchartMenu").let { MyMerchartMenu(it.first, it.second) },
            myRecommondMenu = flags("myRecommondMenu").let { MyRecommondMenu(it.first, it.second) },
            recommondAgentMenu = flags("recommondAgentMenu").let { RecommondAgentMenu(it.first, it.second) },
            terminalMenu = flags("terminalMenu").let { TerminalMenu(it.first, it.second) }
        )
    }

    get("menuList") { _ ->
        val created = iso(state.date(-30)) + " 10:00:00"
        state.menus.sortedBy { it.menuSort }.map {
            HomeMenuData(
                createTime = created, createUser = 1, dataStatus = "1", dataVersion = 1, id = it.id,
                menuIcon = baseUrl + "files/menu_${it.id}.png", menuLink = h5Base + it.page, menuName = it.menuName,
                menuSort = it.menuSort, menuStatus = it.menuStatus, updateTime = created, updateUser = 1
            )
        }.toMutableList()
    }
}
