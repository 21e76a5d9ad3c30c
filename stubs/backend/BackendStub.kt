// Stand-in for the app's backend (com.xs.wfm.net.XsHttpConfig.payHost), which is not reachable here: an HTTP server on
// a loopback port serving every endpoint of com.xs.wfm.net.XsApi inside the CommonResponseV1 envelope
// ({"code": 200, "message": ..., "data": ...}; any other code is a failure whose message the app shows), the H5 pages
// and the stored files. State lives in memory (StubState), seeded from data.json; reset() reseeds it.
package com.xs.wfm.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.xs.template.bean.CommonResponseV1
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/** One request as an endpoint sees it. user is the account of the request's token (always set unless the route is open). */
class Call(val query: Map<String, String>, val body: ByteArray, val contentType: String?, val user: Account?) {
    /** The JSON body (an empty object when there is none). */
    val json: JsonObject by lazy {
        runCatching { JsonParser().parse(String(body, Charsets.UTF_8)).asJsonObject }.getOrNull() ?: JsonObject()
    }
    val me: Account get() = user!!

    fun s(key: String): String? = json.s(key)
    fun obj(key: String): JsonObject = json.get(key)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
    fun int(key: String, from: JsonObject = json): Int? = from.s(key)?.toIntOrNull()

    /** A required text field, or a failure with message. */
    fun need(key: String, message: String, from: JsonObject = json): String = from.s(key)?.takeIf { it.isNotBlank() } ?: refuse(message)
}

class Route(val verb: String, val open: Boolean, val handler: (Call) -> Any?)

object BackendStub {
    val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    private var server: HttpServer? = null
    private val lock = Any()
    internal val routes = HashMap<String, Route>()

    /** The current state; read it (under no lock) from tests for checks. */
    lateinit var state: StubState
        private set

    /** Every SMS sent since the last reset, oldest first. */
    val outbox = CopyOnWriteArrayList<Sms>()

    const val PROVIDER_PHONE = "13800000001"
    const val SALESMAN_PHONE = "13800000002"

    val port: Int get() = server!!.address.port
    /** http://127.0.0.1:PORT/ */
    val baseUrl: String get() = "http://127.0.0.1:$port/"
    /** What the app's Retrofit base url (wfm.api.base) must be. */
    val apiBase: String get() = baseUrl + "api/wfm/"
    /** The host of the H5 pages (wfm.h5.base). */
    val h5Base: String get() = baseUrl + "h5/"

    /** Starts the server once (later calls answer the running one). */
    @Synchronized
    fun start(): BackendStub {
        if (server != null) return this
        accountRoutes()
        homeRoutes()
        walletRoutes()
        merchantRoutes()
        teamRoutes()
        state = StubState.load()
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        s.createContext("/") { handle(it) }
        s.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        s.start()
        server = s
        println("[backend] stand-in listening on $baseUrl (api $apiBase, h5 $h5Base)")
        return this
    }

    /** Points the app at this server: the system properties RetrofitManager and H5UrlRouter read. */
    fun configureApp() {
        System.setProperty("wfm.api.base", apiBase)
        System.setProperty("wfm.h5.base", h5Base)
    }

    /** Reseeds the state from data.json and empties the SMS outbox; every token is forgotten. */
    fun reset() {
        synchronized(lock) {
            state = StubState.load()
            outbox.clear()
        }
    }

    /** The last code sent to phone for the verification type (e.g. "100006" login), or null. */
    fun lastCode(phone: String, type: String): String? = outbox.lastOrNull { it.phone == phone && it.type == type }?.code

    /** Runs block on the state under the server's lock, e.g. to change it between steps of a test. */
    fun <T> edit(block: StubState.() -> T): T = synchronized(lock) { state.block() }

    /** The card bound by the org of phone (BankCardListResponse fields), or null. */
    fun boundCard(phone: String = PROVIDER_PHONE): JsonObject? = edit { org(account(phone)?.org)?.card?.deepCopy() }

    /** The salesmen of the org of phone, bound and unbound. */
    fun salesmen(phone: String = PROVIDER_PHONE): List<Account> =
        edit { accounts.filter { it.role == "1" && it.org == account(phone)?.org } }

    /** Sets the version the update check offers: state "0" optional, "1" forced, "2" none. */
    fun setVersion(updateState: String, phoneVersion: String? = null) = edit {
        version.put("state", updateState)
        phoneVersion?.let { version.put("phoneVersion", it) }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    internal fun post(path: String, open: Boolean = false, handler: (Call) -> Any?) {
        routes["agent/$path"] = Route("POST", open, handler)
    }

    internal fun get(path: String, open: Boolean = false, handler: (Call) -> Any?) {
        routes["agent/$path"] = Route("GET", open, handler)
    }

    /** Sends an SMS code: kept as the valid code for phone and type, recorded in the outbox and printed. */
    internal fun sendSms(phone: String, type: String): String {
        val code = randomDigits(6)
        state.codes["$phone|$type"] = code
        outbox.add(Sms(phone, type, code, timeNow()))
        println("[backend] SMS to $phone (type $type): 验证码 $code")
        return code
    }

    /** Fails unless code is the last one sent to phone for type; consume drops it once used. */
    internal fun checkCode(phone: String?, type: String?, code: String?, consume: Boolean) {
        val key = "$phone|$type"
        if (code.isNullOrBlank()) refuse("请输入验证码")
        if (state.codes[key] != code) refuse("验证码错误或已失效")
        if (consume) state.codes.remove(key)
    }

    /** The absolute url of a stored path ("files/..."); any other text as it is. */
    fun url(path: String?): String? = path?.let { if (it.startsWith("files/")) baseUrl + it else it }

    /** A copy of json with every stored path ("files/...") made an absolute url. */
    fun absolute(json: JsonElement): JsonElement = when {
        json.isJsonObject -> JsonObject().also { o -> json.asJsonObject.entrySet().forEach { (k, v) -> o.add(k, absolute(v)) } }
        json.isJsonArray -> JsonArray().also { a -> json.asJsonArray.forEach { a.add(absolute(it)) } }
        json.isJsonPrimitive && json.asJsonPrimitive.isString -> JsonPrimitive(url(json.asString))
        else -> json
    }

    // ---- HTTP ----

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trimStart('/')
            when {
                path.startsWith("api/wfm/") -> api(ex, path.removePrefix("api/wfm/"))
                path.startsWith("h5/") -> servePage(ex, path.removePrefix("h5/"))
                path.startsWith("files/") -> file(ex, path.removePrefix("files/"))
                else -> send(ex, 404, "text/plain; charset=utf-8", "not found".toByteArray())
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            runCatching { send(ex, 500, "text/plain; charset=utf-8", e.toString().toByteArray()) }
        } finally {
            ex.close()
        }
    }

    private fun api(ex: HttpExchange, path: String) {
        val route = routes[path]
        if (route == null) return sendJson(ex, 404, envelope(404, "接口不存在：$path", null))
        if (route.verb != ex.requestMethod) return sendJson(ex, 405, envelope(405, "请求方式错误", null))
        val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val body = ex.requestBody.readBytes()
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val (status, answer) = synchronized(lock) {
            val user = token?.let { state.sessions[it] }?.let { state.account(it) }
            if (!route.open && user == null) {
                401 to envelope(401, "登录已失效，请重新登录", null)
            } else {
                try {
                    200 to envelope(CommonResponseV1.SUCCESS_CODE, "成功", route.handler(Call(query, body, ex.requestHeaders.getFirst("Content-Type"), user)))
                } catch (e: ApiError) {
                    200 to envelope(e.code, e.message ?: "", null)
                }
            }
        }
        val sent = if (ex.requestURI.rawQuery != null) "?" + ex.requestURI.rawQuery
            else if (body.isEmpty()) "" else if (ex.requestHeaders.getFirst("Content-Type")?.startsWith("multipart") == true) "(multipart, ${body.size} bytes)"
            else String(body, Charsets.UTF_8).let { if (it.length > 160) it.take(160) + "…" else it }
        println("[backend] ${ex.requestMethod} $path${if (sent.isEmpty()) "" else " $sent"} -> ${if (status == 200) answer.get("code") else status}" +
            if (status == 200 && answer.s("code") != "200") " ${answer.s("message")}" else "")
        sendJson(ex, status, answer)
    }

    private fun envelope(code: Int, message: String, data: Any?): JsonObject = JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
        add("data", if (data is JsonElement) data else gson.toJsonTree(data))
    }

    private fun file(ex: HttpExchange, name: String) {
        val f = synchronized(lock) { state.files[name] }
            ?: return send(ex, 404, "text/plain; charset=utf-8", "not found".toByteArray())
        send(ex, 200, f.type, f.bytes)
    }

    private fun servePage(ex: HttpExchange, name: String) {
        val html = synchronized(lock) { h5Page(name) }
            ?: return send(ex, 404, "text/html; charset=utf-8", html("页面不存在", "<p>$name</p>").toByteArray())
        send(ex, 200, "text/html; charset=utf-8", html.toByteArray())
    }

    private fun sendJson(ex: HttpExchange, status: Int, body: JsonObject) =
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).toByteArray())

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    // ---- H5 pages ----

    private fun esc(s: String?) = (s ?: "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun html(title: String, body: String) =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">" +
            "<title>${esc(title)}</title></head><body><h1>${esc(title)}</h1>$body</body></html>"

    /** A button that hands json to the app's JS bridge (window.android.jumpToNative). */
    private fun bridge(text: String, json: JsonObject) =
        "<button onclick=\"window.android &amp;&amp; android.jumpToNative('${esc(gson.toJson(json))}')\">${esc(text)}</button>"

    /** The H5 pages: the fixed ones of data.json, and the menu pages that list the current merchants and terminals. */
    private fun h5Page(name: String): String? {
        val s = state
        fun shopRow(m: Merchant, button: String) = "<li>${esc(m.shopName)}（${esc(m.shopId)}，${if (m.shopType == "E") "企业" else "小微"}，" +
            "${esc(iso(s.date(m.day)))}）$button</li>"
        return when (name) {
            "menu/merchants.html" -> html("我的商户", "<ul>" + s.merchants.joinToString("") { m ->
                shopRow(m, bridge("查看", jsonOf("id" to "2007", "shopId" to m.shopId, "type" to m.shopType, "status" to m.applyStatus)))
            } + "</ul>")
            "menu/open_merchant.html" -> html("代开商户", "<ul>" + s.merchants.filter { it.applyStatus == "0" || it.applyStatus == "2" }.joinToString("") { m ->
                shopRow(m, bridge("代开", jsonOf("id" to "2006", "shopId" to m.shopId, "type" to m.shopType, "status" to "00")))
            } + "</ul>")
            "menu/devices.html" -> html("机具管理", "<ul>" + s.terminals.joinToString("") { t ->
                "<li>${esc(t.typeName)} ${esc(t.devNo)}：${if (t.shop == null) "未绑定" else "已绑定 " + esc(s.merchant(t.shop)?.shopName)}</li>"
            } + "</ul>")
            else -> s.pages.get(name)?.asJsonArray?.let { html(it[0].asString, "<p>${esc(it[1].asString)}</p>") }
        }
    }
}
