// Stand-in for the app's backend (com.xs.wfm.net.XsHttpConfig.payHost), which is not reachable here: the data it
// keeps (organisations, accounts, merchants, trades, terminals, bills, banks, regions, ...), held in memory and seeded
// from stubs/backend/data.json, plus the small helpers (dates, amounts, pages) the endpoints share.
package com.xs.wfm.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import javax.imageio.ImageIO

/** A service provider organisation; lvl 1 is the top, its children (parent) form its team. */
class Org(
    var id: String = "", var orgNo: String = "", var name: String = "", var lvl: Int = 1, var parent: String? = null,
    var type: String = "01", var day: Int = 0, var recommendCode: String = "",
    var busContact: String? = null, var busPhone: String? = null, var email: String? = null,
    var balance: String = "0.00", var available: String = "0.00", var withdrawPwd: String? = null,
    /** The bound settlement card: BankCardListResponse fields plus bankNo, bankBranch, reservedMobile. */
    var card: JsonObject? = null,
    /** "00" certified, "01" none, "02" in review. */
    var companyStatus: String = "01",
    /** CompanyAuthInfoResponse fields. */
    var company: JsonObject? = null,
    /** Frozen by the platform: its accounts still log in, but fetch answers code 401 (服务商状态异常). */
    var frozen: Boolean = false
)

/** A login: role "0" service provider, "1" salesman (of org). A salesman with unbindDay is unbound. */
class Account(
    var phone: String = "", var userId: String = "", var name: String = "", var role: String = "0", var org: String = "",
    var password: String = "", var sex: String = "1", var checkStatus: String = "01", var cerNo: String? = null,
    var imgInfos: JsonArray? = null, var day: Int = 0, var time: String = "00:00:00",
    var unbindDay: Int? = null, var unbindTime: String? = null, var remark: String? = null
) {
    val active get() = unbindDay == null
}

/**
 * A merchant (shop) of an org, "T" small (小微) or "E" enterprise. applyStatus: "0" registered only, "1" submitted
 * (in review), "2" rejected, "3" opened. profile holds the onboarding data under the SmallVRequest /
 * CompanyLicenseRequest / CompanyStoresRequest field names, plus isauth, spotCheckStatus, picCheckStatus.
 */
class Merchant(
    var shopId: String = "", var shopName: String = "", var nickName: String = "", var mobile: String = "",
    var org: String = "", var salesman: String? = null, var shopType: String = "T", var day: Int = 0,
    var time: String = "00:00:00", var applyStatus: String = "0", var scope: String? = null,
    var profile: JsonObject = JsonObject(), var settleCard: JsonObject? = null, var rate: JsonObject? = null
)

/** The trades of one shop on one day through one channel (wfb, wx, alp, ysf). */
class Trade(var shop: String = "", var day: Int = 0, var ch: String = "", var amt: String = "0", var n: Int = 0, var dev: String? = null)

/** termType "0" payment terminal, "1" speaker, "2" QR stand (cannot be unbound from the app). */
class Terminal(
    var devNo: String = "", var typeName: String = "", var typeCode: String = "", var termType: String = "0",
    var shop: String? = null, var name: String? = null, var day: Int? = null, var time: String? = null
)

class BindEvent(var devNo: String = "", var shop: String = "", var day: Int = 0)

/** An entry of an org's account: type "81" profit share, "02" referral, "03" activity, "04" withdrawal; dir "1" in, "0" out. */
class Bill(var org: String = "", var day: Int = 0, var time: String = "", var type: String = "", var amt: String = "", var dir: String = "1")

class Bank(var bankNo: String = "", var bankName: String = "", var bankCode: String = "", var color: String = "#888888", var bins: Map<String, String> = emptyMap())

class Branch(var bankNo: String = "", var bankName: String = "", var parent: String = "")

class Region(var code: String = "", var name: String = "", var parent: String = "")

/** A photo the text recognition knows: kind bankcard / idcard / license, and the fields read from it. */
class Sample(var file: String = "", var kind: String = "", var fields: JsonObject = JsonObject()) {
    @Transient var sha: String = ""
    @Transient var width = 0
    @Transient var height = 0
    @Transient var rgb = IntArray(3)
}

class Menu(var id: Int = 0, var menuName: String = "", var color: String = "#888888", var page: String = "", var menuSort: Int = 0, var menuStatus: String = "1")

/** One SMS of the outbox. */
data class Sms(val phone: String, val type: String, val code: String, val time: String)

class StoredFile(val bytes: ByteArray, val type: String)

class StubState {
    var orgs = ArrayList<Org>()
    var accounts = ArrayList<Account>()
    var merchants = ArrayList<Merchant>()
    var trades = ArrayList<Trade>()
    var profitRates = JsonObject()
    var rewardRates = JsonObject()
    var terminals = ArrayList<Terminal>()
    var bills = ArrayList<Bill>()
    var withdrawFee = "2.00"
    var banks = ArrayList<Bank>()
    var branches = ArrayList<Branch>()
    var regions = ArrayList<Region>()
    var mcc = ArrayList<JsonObject>()
    var rateTemplate = ArrayList<JsonObject>()
    var samples = ArrayList<Sample>()
    var menus = ArrayList<Menu>()
    var operationMenu = JsonObject()
    /** VersionBean fields; state "0" optional update, "1" forced, "2" none. */
    var version = JsonObject()
    /** H5 page path -> [title, text]. */
    var pages = JsonObject()

    /** The day every "day" offset counts from. */
    @Transient var today: LocalDate = LocalDate.now()
    @Transient var bindLog = ArrayList<BindEvent>()
    /** access token -> phone; refresh token -> phone. */
    @Transient var sessions = HashMap<String, String>()
    @Transient var refreshTokens = HashMap<String, String>()
    /** "phone|type" -> the last code sent. */
    @Transient var codes = HashMap<String, String>()
    @Transient var files = HashMap<String, StoredFile>()
    @Transient var seq = 5000

    fun date(day: Int): LocalDate = today.plusDays(day.toLong())
    fun nowDay(): Int = ChronoUnit.DAYS.between(today, LocalDate.now()).toInt()
    fun nextId(prefix: String) = prefix + (++seq)

    fun org(id: String?) = orgs.firstOrNull { it.id == id }
    fun account(phone: String?) = accounts.firstOrNull { it.phone == phone }
    fun merchant(shopId: String?) = merchants.firstOrNull { it.shopId == shopId }
    fun bank(bankNo: String?) = banks.firstOrNull { it.bankNo == bankNo }

    /** How many levels org lies below root: 0 itself, 1 a child, ...; null when outside root's tree. */
    fun depth(orgId: String?, root: String): Int? {
        var o = org(orgId)
        var d = 0
        while (o != null) {
            if (o.id == root) return d
            o = org(o.parent)
            d++
        }
        return null
    }

    /** The merchants the user may see: a salesman's own, or every merchant of the user's org tree. */
    fun visibleMerchants(user: Account): List<Merchant> =
        if (user.role == "1") merchants.filter { it.salesman == user.phone }
        else merchants.filter { depth(it.org, user.org) != null }

    /** The user's merchant, or a failure. */
    fun merchantOf(user: Account, shopId: String?): Merchant =
        visibleMerchants(user).firstOrNull { it.shopId == shopId } ?: refuse("商户不存在")

    /** Sub-orgs in the user's team (every org below the user's org); a salesman has none. */
    fun teamOrgs(user: Account): List<Org> =
        if (user.role == "1") emptyList() else orgs.filter { (depth(it.id, user.org) ?: 0) > 0 }

    /** Stores bytes under a new name and answers the path ("files/<name>") it is served at. */
    fun store(bytes: ByteArray, ext: String, type: String = "image/${ext.replace("jpg", "jpeg")}"): String {
        val name = "${nextId("F")}_${hex(sha256(bytes)).take(8)}.$ext"
        files[name] = StoredFile(bytes, type)
        return "files/$name"
    }

    companion object {
        /** The directory holding data.json and samples/: property wfm.backend.dir, else stubs/backend. */
        fun dir(): File = File(System.getProperty("wfm.backend.dir") ?: "stubs/backend")

        fun load(): StubState {
            val dir = dir()
            val s = BackendStub.gson.fromJson(File(dir, "data.json").readText(), StubState::class.java)
            s.today = LocalDate.now()
            s.terminals.filter { it.shop != null && it.day != null }.forEach { s.bindLog.add(BindEvent(it.devNo, it.shop!!, it.day!!)) }
            for (sample in s.samples) {
                val bytes = File(dir, "samples/${sample.file}").readBytes()
                sample.sha = hex(sha256(bytes))
                val img = ImageIO.read(ByteArrayInputStream(bytes))
                sample.width = img.width
                sample.height = img.height
                sample.rgb = meanColour(img)
                s.files["sample_${sample.file}"] = StoredFile(bytes, "image/png")
            }
            s.banks.forEach { s.files["bank_${it.bankCode}.png"] = StoredFile(solidPng(it.color), "image/png") }
            s.menus.forEach { s.files["menu_${it.id}.png"] = StoredFile(solidPng(it.color), "image/png") }
            s.files["authorization_template.pdf"] = StoredFile(onePagePdf("Authorization letter"), "application/pdf")
            s.files["store_photo.png"] = StoredFile(solidPng("#8FB996"), "image/png")
            // The update package: an empty archive standing in for the new version's apk.
            s.version.s("downLoadUrl")?.removePrefix("files/")?.let {
                s.files[it] = StoredFile(byteArrayOf(0x50, 0x4b, 5, 6) + ByteArray(18), "application/vnd.android.package-archive")
            }
            return s
        }
    }
}

// ---- helpers shared by the endpoints ----

class ApiError(val code: Int, message: String) : Exception(message)

/** A refused request: the envelope carries code (400 unless told) and the message the app shows. */
fun refuse(message: String, code: Int = 400): Nothing = throw ApiError(code, message)

private val random = SecureRandom()

fun randomDigits(n: Int) = (1..n).map { random.nextInt(10) }.joinToString("")

fun randomToken(): String = (1..32).map { "0123456789abcdef"[random.nextInt(16)] }.joinToString("")

fun sha256(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)

fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

fun solidPng(color: String): ByteArray {
    val img = BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB)
    val rgb = Integer.parseInt(color.removePrefix("#"), 16)
    for (x in 0 until 32) for (y in 0 until 32) img.setRGB(x, y, rgb)
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}

/** A one-page PDF showing line (ASCII, no parentheses or backslashes) in Helvetica. */
fun onePagePdf(line: String): ByteArray {
    val content = "BT /F1 18 Tf 72 720 Td ($line) Tj ET"
    val objects = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length ${content.length} >>\nstream\n$content\nendstream",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
    )
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray(Charsets.US_ASCII)
}

fun meanColour(img: BufferedImage): IntArray {
    val sum = LongArray(3)
    for (x in 0 until img.width) for (y in 0 until img.height) {
        val p = img.getRGB(x, y)
        sum[0] += (p shr 16 and 0xff).toLong()
        sum[1] += (p shr 8 and 0xff).toLong()
        sum[2] += (p and 0xff).toLong()
    }
    val n = img.width.toLong() * img.height
    return IntArray(3) { (sum[it] / n).toInt() }
}

fun dec(s: String?): BigDecimal = s?.replace(",", "")?.trim()?.toBigDecimalOrNull() ?: BigDecimal.ZERO

fun money(v: BigDecimal): String = v.setScale(2, RoundingMode.HALF_UP).toPlainString()

fun sumOf(items: Iterable<BigDecimal>): BigDecimal = items.fold(BigDecimal.ZERO, BigDecimal::add)

fun timeNow(): String = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))

/** "yyyy-MM-dd" of a date. */
fun iso(d: LocalDate): String = d.toString()

/**
 * The days a date text covers: a day ("2024-05-01", "2024.05.01", "20240501", optionally followed by a time) or, with
 * one separator or six digits, a month ("2024-05", "2024.05", "202405"). Unreadable text is refused.
 */
fun span(text: String?): ClosedRange<LocalDate> {
    val t = (text ?: "").trim().substringBefore(' ').replace('.', '-').replace('/', '-')
    val digits = t.replace("-", "")
    val parts = t.split('-')
    try {
        return when {
            parts.size == 3 -> LocalDate.of(parts[0].toInt(), parts[1].toInt(), parts[2].toInt()).let { it..it }
            parts.size == 2 -> LocalDate.of(parts[0].toInt(), parts[1].toInt(), 1).let { it..it.plusMonths(1).minusDays(1) }
            digits.length == 8 -> LocalDate.of(digits.take(4).toInt(), digits.substring(4, 6).toInt(), digits.takeLast(2).toInt()).let { it..it }
            digits.length == 6 -> LocalDate.of(digits.take(4).toInt(), digits.takeLast(2).toInt(), 1).let { it..it.plusMonths(1).minusDays(1) }
            else -> refuse("日期格式错误：$text")
        }
    } catch (e: java.time.DateTimeException) {
        refuse("日期格式错误：$text")
    } catch (e: NumberFormatException) {
        refuse("日期格式错误：$text")
    }
}

/** The range from the start of start's span to the end of end's span. */
fun range(start: String?, end: String?): ClosedRange<LocalDate> {
    val from = span(start).start
    val to = span(end).endInclusive
    if (to < from) refuse("开始日期不能晚于结束日期")
    return from..to
}

fun isMonth(unit: String?) = unit == "month" || unit == "1"

/** A date's row label as the app lists it: "yyyy.MM.dd", or "yyyy.MM" by month. */
fun label(d: LocalDate, unit: String?): String =
    if (isMonth(unit)) "%04d.%02d".format(d.year, d.monthValue) else "%04d.%02d.%02d".format(d.year, d.monthValue, d.dayOfMonth)

/** One page of a list; page counts from 1 (0 is taken as the first page too) unless zeroBased. */
fun <T> List<T>.page(page: Int?, rows: Int?, zeroBased: Boolean = false): List<T> {
    val size = (rows ?: 10).coerceAtLeast(1)
    val index = ((page ?: if (zeroBased) 0 else 1) - if (zeroBased) 0 else 1).coerceAtLeast(0)
    return drop(index * size).take(size)
}

/** An 18-digit resident ID number with a valid check digit. */
fun validIdNo(id: String?): Boolean {
    if (id == null || !Regex("\\d{17}[\\dXx]").matches(id)) return false
    val w = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    val sum = (0 until 17).sumOf { (id[it] - '0') * w[it] }
    return "10X98765432"[sum % 11] == id[17].uppercaseChar()
}

fun validPhone(p: String?) = p != null && Regex("1\\d{10}").matches(p)

fun validCardNo(c: String?) = c != null && Regex("\\d{12,19}").matches(c)

/** Channel code -> the label the app's income list shows. */
val channelNames = linkedMapOf("wfb" to "新闪支付", "wx" to "微信支付", "alp" to "支付宝", "ysf" to "云闪付")

fun JsonObject.s(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

fun JsonObject.put(key: String, value: String?) = addProperty(key, value)

fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().also { o ->
    pairs.forEach { (k, v) -> o.add(k, BackendStub.gson.toJsonTree(v)) }
}
