// Stand-in for the app's backend (com.xs.wfm.net.XsHttpConfig.payHost): the merchant endpoints of XsApi — merchant
// details, onboarding of small (小微) and enterprise merchants, verification status and its withdrawal, rates, settlement
// accounts, regions and industry (MCC) lists — plus image upload and the text recognition of photos. The recognition
// is a plain stand-in: it knows the sample photos of stubs/backend/samples (by their bytes, or, as the app re-encodes
// photos as JPEG before sending some of them, by their pixel size and colour) and answers the fields stored for them;
// any other photo is not recognised.
package com.xs.wfm.stub

import com.google.gson.JsonObject
import com.xs.template.bean.CommonBlankRequest
import com.xs.wfm.bean.AgentBankInfo
import com.xs.wfm.bean.IdentityResponse
import com.xs.wfm.bean.LicenseIdentityResponse
import com.xs.wfm.bean.MCCInfo
import com.xs.wfm.bean.MCCInfoList
import com.xs.wfm.bean.MerchantDetailResponse
import com.xs.wfm.bean.ProvinceBean
import com.xs.wfm.bean.QueryVerifyDetailInfoResponseBean
import com.xs.wfm.bean.RateInfoResponse
import com.xs.wfm.bean.RecognizePicResponse
import com.xs.wfm.bean.SmallVBean
import com.xs.wfm.bean.SmallVRequest
import com.xs.wfm.bean.UploadImageBean
import java.io.ByteArrayInputStream
import java.time.LocalDate
import java.util.Base64
import javax.imageio.ImageIO
import kotlin.math.abs

private fun BackendStub.mccName(code: String?) = state.mcc.firstOrNull { it.s("code") == code }?.s("name")

/** Copies every non-null field of the request into the merchant's profile. */
private fun merge(m: Merchant, request: JsonObject, vararg skip: String) {
    request.entrySet().filter { !it.value.isJsonNull && it.key !in skip }.forEach { m.profile.add(it.key, it.value.deepCopy()) }
}

/** A date field "yyyyMMdd" (or "yyyy-MM-dd", "yyyy.MM.dd"), or "长期" (no end). */
private fun endsAfterToday(text: String?): Boolean = text == "长期" || span(text).start.isAfter(LocalDate.now())

/** The onboarding checks of the owner (legal person) part: name, ID number and both sides of the ID card. */
private fun ownerChecks(c: Call) {
    c.need("name", "请输入姓名")
    if (!validIdNo(c.s("idNo"))) refuse("身份证号码有误")
    c.need("frontOfIdCard", "请上传身份证人像面")
    c.need("backOfIdCard", "请上传身份证国徽面")
    c.need("certStartTime", "请选择证件有效期")
    c.need("certEndTime", "请选择证件有效期")
}

/** The merchant's rate data; a merchant without its own rates gets the standard ones. */
private fun BackendStub.rateOf(m: Merchant): JsonObject = m.rate ?: jsonOf(
    "list" to state.rateTemplate.map { it.deepCopy() }, "expiryDate" to "", "createDate" to iso(state.date(m.day)),
    "actFlag" to "0", "shopId" to m.shopId
).also { m.rate = it }

/** The sample photo these bytes show: the same bytes, or the same pixel size (either way round) and colour. */
private fun BackendStub.sampleOf(bytes: ByteArray): Sample? {
    val sha = hex(sha256(bytes))
    state.samples.firstOrNull { it.sha == sha }?.let { return it }
    val img = runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull() ?: return null
    val rgb = meanColour(img)
    return state.samples.firstOrNull { s ->
        ((s.width == img.width && s.height == img.height) || (s.width == img.height && s.height == img.width)) &&
            (0..2).all { abs(s.rgb[it] - rgb[it]) <= 16 }
    }
}

private fun isPng(bytes: ByteArray) = bytes.size > 4 && bytes[1] == 'P'.code.toByte() && bytes[2] == 'N'.code.toByte()

private fun decode(base64: String?): ByteArray {
    if (base64.isNullOrBlank()) refuse("请上传照片")
    val bytes = try {
        Base64.getMimeDecoder().decode(base64.substringAfter("base64,"))
    } catch (e: IllegalArgumentException) {
        refuse("照片数据有误")
    }
    if (bytes.isEmpty()) refuse("请上传照片")
    return bytes
}

/** Recognises the request's photo as a sample of kind; the photo is stored and its url answered with it. */
private fun BackendStub.recognise(c: Call, kind: String, what: String): Pair<JsonObject, String> {
    val bytes = decode(c.s("photos"))
    val sample = sampleOf(bytes)?.takeIf { it.kind == kind } ?: refuse("未识别到${what}信息，请重新拍摄")
    return sample.fields to url(state.store(bytes, if (isPng(bytes)) "png" else "jpg"))!!
}

/** The files of a multipart/form-data body: (file name, bytes). */
private fun multipartFiles(c: Call): List<Pair<String, ByteArray>> {
    val boundary = c.contentType?.substringAfter("boundary=", "")?.trim('"') ?: ""
    if (boundary.isEmpty()) refuse("请上传图片")
    return String(c.body, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { part ->
        val head = part.substringBefore("\r\n\r\n", "")
        val name = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
        name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    }
}

private fun addressOf(p: JsonObject) =
    listOfNotNull(p.s("payerProvince"), p.s("payerCity"), p.s("payerDistrict"), p.s("payerAddress")).joinToString("").takeIf { it.isNotEmpty() }

private fun extOf(fileName: String?) = fileName?.substringAfterLast('.', "")?.lowercase()?.takeIf { it in setOf("jpg", "jpeg", "png") } ?: "jpg"

internal fun BackendStub.merchantRoutes() {

    get("queryVerifyDetailInfo") { c ->
        val m = state.merchantOf(c.me, c.query["shopId"])
        val p = m.profile
        val detail = p.deepCopy().apply {
            put("shopName", m.shopName)
            put("mccName", mccName(p.s("mccCode")))
            put("shopType", m.shopType)
            put("applyStatus", m.applyStatus)
            put("realName", p.s("name"))
            put("operationAddrInfo", addressOf(p))
            put("operationAddrProvinceName", p.s("payerProvince"))
            put("operationAddrCityName", p.s("payerCity"))
            put("operationAddrRegionName", p.s("payerDistrict"))
        }
        gson.fromJson(absolute(detail), QueryVerifyDetailInfoResponseBean::class.java)
    }

    post("revocationStatus") { c ->
        val m = state.merchantOf(c.me, c.s("shopId"))
        val key = when (c.s("checkStatusType")) {
            "1" -> "spotCheckStatus"
            "2" -> "picCheckStatus"
            else -> refuse("撤销类型错误")
        }
        if (m.profile.s(key) != "0") refuse("当前状态不可撤销")
        m.profile.remove(key)
        if (key == "spotCheckStatus") m.applyStatus = "0"
        CommonBlankRequest()
    }

    get("queryMerchantDetail") { c ->
        val m = state.merchantOf(c.me, c.query["shopId"])
        val p = m.profile
        MerchantDetailResponse(
            busLicScope = m.scope, busLicAddress = addressOf(p) ?: "",
            busLicName = p.s("busLicName"), mobile = m.mobile, nickName = m.nickName, shopId = m.shopId,
            createTimes = "${state.date(m.day)} ${m.time}", shopName = m.shopName, shopType = m.shopType
        )
    }

    post("smallVGetData") { c ->
        val m = state.merchantOf(c.me, c.s("shopId"))
        val data = m.profile.deepCopy().apply {
            put("shopId", m.shopId)
            put("shopProperty", m.shopType)
            put("shopName", m.shopName)
            put("applyStatus", m.applyStatus)
            put("mccName", mccName(m.profile.s("mccCode")))
            if (s("authorizationTmpUrl") == null) put("authorizationTmpUrl", "files/authorization_template.pdf")
        }
        gson.fromJson(absolute(data), SmallVRequest::class.java)
    }

    post("smallVSubmit") { c ->
        val m = state.merchantOf(c.me, c.s("shopId"))
        if (m.shopType != "T") refuse("该商户不是小微商户")
        if (m.applyStatus == "1") refuse("资料审核中，请勿重复提交")
        c.need("shopName", "请输入商户名称")
        ownerChecks(c)
        if (m.applyStatus == "3" && m.profile.s("idNo") != null && m.profile.s("idNo") != c.s("idNo")) refuse("身份信息不一致")
        c.need("district", "请选择所在地区")
        if (!validCardNo(c.s("cardNo"))) refuse("银行卡号有误")
        if (!validPhone(c.s("mobile"))) refuse("银行预留手机号格式错误")
        val bank = cardBank(c.s("cardNo"))
        val reason = when {
            !endsAfterToday(c.s("certEndTime")) -> "身份证已过期"
            bank == null -> "暂不支持该银行卡"
            bank.second != "DC" -> "结算卡须为借记卡"
            else -> null
        }
        if (reason != null) {
            m.applyStatus = "2"
            m.profile.put("checkRefuseMessage", reason)
            return@post SmallVBean(rspCod = "01", rspMsg = reason, applyStatus = "2", applyResult = reason)
        }
        merge(m, c.json, "shopId", "shopProperty", "applyStatus", "isauth")
        m.shopName = c.s("shopName")!!
        m.profile.put("bankName", bank!!.first.bankName)
        m.profile.put("bankCode", bank.first.bankCode)
        m.profile.put("bankNo", bank.first.bankNo)
        m.profile.put("parentBankNo", bank.first.bankNo)
        m.profile.put("settleAccountType", "1")
        m.profile.put("isauth", "1")
        m.profile.remove("checkRefuseMessage")
        m.applyStatus = "3"
        rateOf(m)
        SmallVBean(rspCod = "00", rspMsg = "成功", applyStatus = "3", applyResult = "商户已开通")
    }

    post("companyPre") { c ->
        val m = state.merchantOf(c.me, c.s("shopId"))
        if (m.shopType != "E") refuse("该商户不是企业商户")
        if (m.applyStatus == "1") refuse("资料审核中，请勿重复提交")
        ownerChecks(c)
        if (!endsAfterToday(c.s("certEndTime"))) refuse("身份证已过期")
        c.s("cardNo")?.takeIf { it.isNotBlank() }?.let { if (!validCardNo(it)) refuse("银行卡号有误") }
        merge(m, c.json, "shopId", "shopProperty", "applyStatus", "isauth")
        c.s("shopName")?.takeIf { it.isNotBlank() }?.let { m.shopName = it }
        m.profile.put("isauth", "1")
        null
    }

    post("companyLicenseSubmit") { c ->
        val m = state.merchantOf(c.me, c.s("shopId"))
        if (m.shopType != "E") refuse("该商户不是企业商户")
        if (m.profile.s("isauth") != "1") refuse("请先提交法人信息")
        if (m.applyStatus == "1" && m.profile.s("spotCheckStatus") == "0") refuse("资料审核中，请勿重复提交")
        c.need("busLicPicUrl", "请上传营业执照")
        c.need("busLicName", "请输入营业执照名称")
        if (!Regex("[0-9A-Z]{15}|[0-9A-Z]{18}").matches(c.s("busLicNum") ?: "")) refuse("营业执照编号有误")
        val mcc = c.need("mccCode", "请选择经营类目")
        if (state.mcc.none { it.s("code") == mcc && (it.s("parentCode") ?: "").split('_').size == 3 }) refuse("经营类目有误")
        c.need("busLicValidationStart", "请选择营业执照有效期")
        if (!endsAfterToday(c.need("busLicValidation", "请选择营业执照有效期"))) refuse("营业执照已过期")
        c.need("shopName", "请输入商户简称")
        when (c.s("settleAccountType")) {
            "1", "3" -> {}
            "2" -> {
                c.need("shopPer", "请输入经办人姓名")
                if (!validIdNo(c.s("certNo"))) refuse("经办人身份证号码有误")
                c.need("nonPerFrontOfIdCard", "请上传经办人身份证人像面")
                c.need("nonPerBackOfIdCard", "请上传经办人身份证国徽面")
                c.need("authorizationUrl", "请上传授权书")
            }
            else -> refuse("请选择结算账户类型")
        }
        merge(m, c.json, "shopId", "shopProperty", "authorizationTmpUrl")
        m.shopName = c.s("shopName")!!
        m.profile.put("spotCheckStatus", "0")
        m.profile.remove("spotCheckRemark")
        m.applyStatus = "1"
        rateOf(m)
        SmallVBean(rspCod = "00", rspMsg = "成功", applyStatus = "1", applyResult = "资料已提交，等待审核")
    }

    post("companyStoresSubmit") { c ->
        val m = state.merchantOf(c.me, c.s("shopId"))
        if (m.profile.s("picCheckStatus") == "0") refuse("门店照片审核中，请勿重复提交")
        c.need("shopHeaderPicUrl", "请上传门头照片")
        c.need("cashierDeskPicUrl", "请上传收银台照片")
        c.need("businessPremisesPicUrl1", "请上传经营场所照片")
        merge(m, c.json, "shopId", "shopProperty")
        m.profile.put("picCheckStatus", "0")
        m.profile.remove("checkPicRemark")
        null
    }

    post("getMercRateInfo") { c ->
        val m = state.merchantOf(c.me, c.s("shopId"))
        val rate = rateOf(m).deepCopy().apply {
            put("rateRights", if (c.me.role == "0") "1" else "0")
            put("activityRights", if (c.me.role == "0") "1" else "0")
        }
        gson.fromJson(rate, RateInfoResponse::class.java)
    }

    post("updMercRateInfo") { c ->
        val m = state.merchantOf(c.me, c.s("shopId"))
        if (c.me.role != "0") refuse("无权限修改费率")
        val rate = rateOf(m)
        val sent = c.json.getAsJsonArray("list")?.map { it.asJsonObject } ?: refuse("费率不能为空")
        val updated = rate.getAsJsonArray("list").map { it.asJsonObject.deepCopy() }
        for (item in updated) {
            val type = item.s("tradeType")
            val floor = state.rateTemplate.firstOrNull { it.s("tradeType") == type }?.s("costRate") ?: item.s("costRate")
            val value = sent.firstOrNull { it.s("tradeType") == type }?.s("costRate") ?: continue
            val v = value.toBigDecimalOrNull() ?: refuse("费率格式错误")
            if (v < dec(floor) || v > dec(item.s("costRateTop"))) refuse("费率须在${floor}%-${item.s("costRateTop")}%之间")
            item.put("costRate", money(v))
        }
        val expiry = c.s("expiryDate")?.takeIf { it.isNotBlank() && it != "长期" }
        if (expiry != null && !endsAfterToday(expiry)) refuse("有效期须晚于今天")
        val act = c.s("actFlag") ?: "0"
        if (act !in setOf("0", "1")) refuse("活动标识错误")
        rate.add("list", gson.toJsonTree(updated))
        rate.put("expiryDate", expiry ?: "")
        rate.put("actFlag", act)
        null
    }

    get("getMerchantSettleCardInfo") { c ->
        val m = state.merchantOf(c.me, c.query["shopId"])
        val p = m.profile
        if ((c.query["settleAccountType"] ?: p.s("settleAccountType")) == "3") {
            m.settleCard?.let { gson.fromJson(it, AgentBankInfo::class.java) }
        } else if (p.s("cardNo") != null) {
            AgentBankInfo(
                bankName = p.s("bankName"), accountName = p.s("name"), cardNo = p.s("cardNo"), bankAccountType = "PC",
                cardCheckStatus = "1", cardType = p.s("cardType") ?: "DC", bankBranchName = null, bankBranchNo = null,
                bankNo = p.s("bankNo"), parentBankNo = p.s("parentBankNo"), bankCode = p.s("bankCode"), id = null
            )
        } else null
    }

    post("getProvinceInfo") { c ->
        val parent = c.need("parentCode", "上级区域不能为空")
        fun lvl(r: Region): Int = if (r.parent == "0") 1 else 1 + (state.regions.firstOrNull { it.code == r.parent }?.let { lvl(it) } ?: 0)
        state.regions.filter { it.parent == parent }
            .map { ProvinceBean(code = it.code, lvl = lvl(it).toString(), name = it.name, packAgeMac = null, parentCode = it.parent) }
    }

    get("getMccInfo") { _ ->
        MCCInfoList(state.mcc.map { MCCInfo(code = it.s("code"), name = it.s("name"), parentCode = it.s("parentCode")) })
    }

    post("uploadImage") { c ->
        val (name, bytes) = multipartFiles(c).firstOrNull { it.second.isNotEmpty() } ?: refuse("请上传图片")
        UploadImageBean(url = baseUrl, path = state.store(bytes, if (isPng(bytes)) "png" else extOf(name)))
    }

    post("uploadImageV2") { c ->
        val bytes = decode(c.s("base64Data"))
        UploadImageBean(url = baseUrl, path = state.store(bytes, if (isPng(bytes)) "png" else extOf(c.s("fileName"))))
    }

    post("bankCardRecognition") { c ->
        val (f, url) = recognise(c, "bankcard", "银行卡")
        RecognizePicResponse(
            bankCode = f.s("bankCode"), bankName = f.s("bankName"), bankNo = f.s("bankNo"), cardNo = f.s("cardNo"),
            cardType = f.s("cardType"), idName = null, idNo = null, mobile = null, picUrl = url, rspCod = "00", rspMsg = "识别成功",
            validity = f.s("validity"), parentBankNo = f.s("parentBankNo"), cardUrl = url, agreementLink = null
        )
    }

    post("identity") { c ->
        val side = when (c.s("fileType")) {
            "2" -> "front"
            "3" -> "back"
            else -> refuse("照片类型错误")
        }
        val (f, url) = recognise(c, "idcard", "身份证")
        val s = f.getAsJsonObject(side) ?: JsonObject()
        IdentityResponse(
            fileType = c.s("fileType"), idName = s.s("idName"), idNo = s.s("idNo"), sex = s.s("sex"), validity = s.s("validity"),
            cardUrl = url, cardType = null, cardNo = null, bankNo = null, bankName = null, bankCode = null, parentBankNo = null,
            mobile = null, address = s.s("address")
        )
    }

    post("busLicenseRecognition") { c ->
        val (f, url) = recognise(c, "license", "营业执照")
        LicenseIdentityResponse(
            busLicName = f.s("busLicName"), busLicNum = f.s("busLicNum"), busLicPicUrl = url,
            busLicValidation = f.s("busLicValidation"), busLicValidationStart = f.s("busLicValidationStart"),
            fileType = c.s("fileType"), mccCode = f.s("mccCode"), operationAddrInfo = f.s("operationAddrInfo")
        )
    }
}
