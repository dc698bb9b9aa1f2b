/*
 * STAND-IN for the app's backend API (the real server cannot be had here). A small HTTP server on
 * 127.0.0.1 (MockWebServer driven by its own Dispatcher) with real in-memory state: accounts,
 * tokens, balances, transactions, KYC, referrals, settings, banners and notices, loaded from
 * seed.json. What an operator does on the real server (approve or reject a deposit, withdrawal or
 * KYC, credit a profit, switch trading on) is plain methods here, not endpoints. State changes are
 * reported through [realtime], which the realtime stand-in turns into Pusher events.
 */
package com.torrador.stubs

import com.torrador.app.BuildConfig
import java.net.InetAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class BackendStub(
    private val port: Int = 0,
    private val realtime: (channel: String, event: String, data: String) -> Unit = { _, _, _ -> },
) {
    /** What tests read back: a copy of an account at one moment. */
    data class Account(
        val id: Int,
        val name: String,
        val email: String,
        val balance: Double,
        val kycStatus: String,
        val kycRejectReason: String?,
        val referralCode: String,
        val referrerEmail: String?,
        val receiveProfit: Boolean,
        val avatarUrl: String?,
    )

    /** A copy of one transaction; [reference] is set for deposits ("DEP-…") and withdrawals ("WDR-…"). */
    data class Transaction(
        val id: Int,
        val email: String,
        val type: String,
        val subject: String,
        val amount: Double?,
        val isCredit: Boolean?,
        val extra: String?,
        val status: String,
        val createdAt: Instant,
        val reference: String?,
        val fee: Double,
    )

    data class ProfitRow(val id: Int, val label: String, val amount: Double, val profitPercent: Double)

    private class User(
        val id: Int,
        var name: String,
        val email: String,
        val password: String?,
        var balance: Double,
        var kycStatus: String,
        val referralCode: String,
        val referrerId: Int?,
    ) {
        var kycRejectReason: String? = null
        var receiveProfit = true
        var avatarFile: String? = null
        var kyc: Kyc? = null
    }

    private class Kyc(val selfie: String, val nidFront: String, val nidBack: String?, var status: String, val submittedAt: Instant)

    private class Tx(
        val id: Int, val userId: Int, val type: String, val amount: Double?, val extra: String?,
        var status: String, val createdAt: Instant, val reference: String? = null, val fee: Double = 0.0,
    )

    private class Stored(val bytes: ByteArray, val contentType: String)
    private class Part(val bytes: ByteArray, val contentType: String, val filename: String?)
    private data class Settings(
        val binanceId: String, val minDeposit: Double, val minWithdraw: Double, val withdrawFeePercent: Double,
        val transferFeePercent: Double, val supportLink: String, val tradingActive: Boolean,
    )
    private class Banner(val id: Int, val imageUrl: String, val title: String?)

    /** Refuses a request: becomes a [code] reply with {"message": message}. */
    private class Refusal(val code: Int, override val message: String) : RuntimeException(message)

    private val lock = Any()
    private val server = MockWebServer()
    private var started = false
    private var maintenance = false
    private val random = java.util.Random()

    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, Int>()
    private val txs = mutableListOf<Tx>()
    private val files = mutableMapOf<String, Stored>()
    private lateinit var settings: Settings
    private var banners = listOf<Banner>()
    private var notices = listOf<String>()
    private var totalDepositBase = 0.0
    private var profitRows = listOf<ProfitRow>()
    private var nextUserId = 1
    private var nextTxId = 1
    private var nextDeposit = 1
    private var nextWithdraw = 1
    private var nextFile = 1

    /** Realtime events raised while the lock is held; sent after it is released, so a listener may call back in. */
    private val outbox = mutableListOf<Triple<String, String, String>>()

    init {
        loadSeed()
        outbox.clear()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = try {
                // MockWebServer queues every request for takeRequest(); nothing reads them here, so
                // drop one per call to keep a long run (and its uploads) from piling up.
                server.takeRequest(0, TimeUnit.MILLISECONDS)
                locked { route(request) }
            } catch (e: Refusal) {
                reply(e.code, message(e.message))
            } catch (e: Exception) {
                reply(500, message("Server error: ${e.message}"))
            }
        }
    }

    /** "http://127.0.0.1:<port>/api/v1/"; starts the server if it is not running yet. */
    val baseUrl: String get() = "${origin()}/api/v1/"

    fun start(): BackendStub = apply {
        synchronized(lock) {
            if (!started) server.start(InetAddress.getByName("127.0.0.1"), port)
            started = true
        }
    }

    fun shutdown(): Unit = server.shutdown()

    /** Back to the seed: accounts, transactions, files and settings reloaded; every token forgotten. */
    fun reset(): Unit = locked {
        loadSeed()
        outbox.clear()
    }

    // ===== Operator actions (the real server's admin panel) =====

    fun approveDeposit(reference: String): Unit = locked {
        val tx = pendingTx("deposit", reference)
        val user = userById(tx.userId)
        user.balance += tx.amount!!
        setStatus(tx, "approved")
        emitBalance(user)
    }

    fun rejectDeposit(reference: String): Unit = locked { setStatus(pendingTx("deposit", reference), "rejected") }

    /** The held amount stays deducted; the withdrawal is marked paid out. */
    fun approveWithdrawal(reference: String): Unit = locked { setStatus(pendingTx("withdraw", reference), "approved") }

    /** Gives back what the request held: amount plus fee. */
    fun rejectWithdrawal(reference: String): Unit = locked {
        val tx = pendingTx("withdraw", reference)
        val user = userById(tx.userId)
        user.balance += tx.amount!! + tx.fee
        setStatus(tx, "rejected")
        emitBalance(user)
    }

    /** Works from any status but approved, so a test can verify an account without uploading documents. */
    fun approveKyc(email: String): Unit = locked {
        val user = userByEmail(email)
        check(user.kycStatus != "approved") { "$email is already approved" }
        reviewKyc(user, "approved", null)
        addTx(user, "kyc_approved", null, null, "approved")
    }

    fun rejectKyc(email: String, reason: String): Unit = locked {
        val user = userByEmail(email)
        check(user.kycStatus != "approved") { "$email is already approved" }
        reviewKyc(user, "rejected", reason)
        addTx(user, "kyc_rejected", null, reason, "rejected")
    }

    fun creditProfit(email: String, amount: Double, at: Instant = Instant.now()): Unit = credit(email, "profit", amount, at)
    fun creditLoss(email: String, amount: Double, at: Instant = Instant.now()): Unit = credit(email, "loss", -amount, at)
    fun creditCommission(email: String, amount: Double, at: Instant = Instant.now()): Unit = credit(email, "commission", amount, at)

    fun setTradingActive(active: Boolean): Unit = locked { settings = settings.copy(tradingActive = active) }

    fun setSupportLink(link: String): Unit = locked { settings = settings.copy(supportLink = link) }

    /** While on, every API request is refused with 503, as a server taken down for maintenance. */
    fun setMaintenance(on: Boolean): Unit = locked { maintenance = on }

    fun setGlobalProfitRows(rows: List<ProfitRow>): Unit = locked { profitRows = rows.toList() }

    // ===== Read helpers for tests =====

    fun account(email: String): Account? = locked { users.find { it.email == email.trim().lowercase() }?.let(::snapshot) }

    /** Newest first, as wallet/activity lists them. */
    fun transactions(email: String): List<Transaction> = locked {
        val user = userByEmail(email)
        newestFirst(txs.filter { it.userId == user.id }).map(::snapshot)
    }

    /** Oldest first, so the last one is the latest request. */
    fun pendingDeposits(): List<Transaction> = locked { txs.filter { it.type == "deposit" && it.status == "pending" }.map(::snapshot) }
    fun pendingWithdrawals(): List<Transaction> = locked { txs.filter { it.type == "withdraw" && it.status == "pending" }.map(::snapshot) }

    /** A fresh bearer token for an account, as if it had logged in (lets a test start signed in). */
    fun issueToken(email: String): String = locked { newToken(userByEmail(email)) }

    // ===== Internals =====

    private fun <T> locked(block: () -> T): T {
        val result: T
        val events: List<Triple<String, String, String>>
        synchronized(lock) {
            try {
                result = block()
                events = outbox.toList()
            } finally {
                outbox.clear()
            }
        }
        for ((channel, event, data) in events) runCatching { realtime(channel, event, data) }
        return result
    }

    private fun origin(): String {
        start()
        return "http://127.0.0.1:${server.port}"
    }

    private fun loadSeed() {
        val text = BackendStub::class.java.getResourceAsStream(SEED_RESOURCE)?.use { it.readBytes().decodeToString() }
            ?: error("$SEED_RESOURCE is not on the class path (stubs/server must be a test resource directory)")
        val seed = Json.parseToJsonElement(text).jsonObject
        users.clear(); tokens.clear(); txs.clear(); files.clear()
        nextUserId = 1; nextTxId = 1; nextDeposit = 1; nextWithdraw = 1; nextFile = 1
        val s = seed.getValue("settings").jsonObject
        settings = Settings(
            binanceId = s.text("binance_id").orEmpty(),
            minDeposit = s.number("min_deposit") ?: 10.0,
            minWithdraw = s.number("min_withdraw") ?: 10.0,
            withdrawFeePercent = s.number("withdraw_fee_percent") ?: 0.0,
            transferFeePercent = s.number("transfer_fee_percent") ?: 0.0,
            supportLink = s.text("support_link").orEmpty(),
            tradingActive = s.flag("trading_active"),
        )
        banners = seed.getValue("banners").jsonArray.map {
            val b = it.jsonObject
            Banner(b.number("id")!!.toInt(), b.text("image_url")!!, b.text("title"))
        }
        notices = seed.getValue("notices").jsonArray.map { (it as JsonPrimitive).content }
        totalDepositBase = seed.number("total_deposit_base") ?: 0.0
        profitRows = seed.getValue("global_profit").jsonArray.map {
            val r = it.jsonObject
            ProfitRow(r.number("id")!!.toInt(), r.text("label")!!, r.number("amount")!!, r.number("profit_percent")!!)
        }
        seed["files"]?.jsonObject?.forEach { (name, f) ->
            files[name] = Stored(Base64.getDecoder().decode(f.jsonObject.text("base64")!!), f.jsonObject.text("content_type")!!)
        }
        for (a in seed.getValue("accounts").jsonArray) {
            val o = a.jsonObject
            val referrer = o.text("referred_by")?.let { code -> users.first { it.referralCode == code } }
            val user = User(
                nextUserId++, o.text("name")!!, o.text("email")!!.lowercase(), o.text("password"),
                o.number("balance") ?: 0.0, o.text("kyc_status") ?: "none", o.text("referral_code")!!, referrer?.id,
            )
            users += user
            addTx(user, "registration", null, null, "completed")
        }
    }

    private fun route(r: RecordedRequest): MockResponse {
        val url = r.requestUrl ?: throw NOT_FOUND
        val path = url.encodedPath
        if (r.method == "GET" && path.startsWith("/files/")) return file(path.removePrefix("/files/"))
        if (!path.startsWith("/api/v1/")) throw NOT_FOUND
        if (maintenance) throw Refusal(503, "Service Unavailable")
        return when ("${r.method} ${path.removePrefix("/api/v1/").trimEnd('/')}") {
            "GET settings" -> ok(settingsJson())
            "POST register" -> register(jsonBody(r))
            "POST login" -> login(jsonBody(r))
            "POST auth/google" -> google(jsonBody(r))
            "GET me" -> ok(me(caller(r)))
            "GET home" -> { caller(r); ok(homeJson()) }
            "GET wallet/balance" -> ok(buildJsonObject { put("balance", caller(r).balance) })
            "GET wallet/activity" -> activity(caller(r), url.queryParameter("page"))
            "POST wallet/deposit" -> deposit(caller(r), jsonBody(r))
            "POST wallet/withdraw" -> withdraw(caller(r), jsonBody(r))
            "POST wallet/transfer" -> transfer(caller(r), jsonBody(r))
            "GET global-profit" -> { caller(r); ok(profitJson()) }
            "GET referrals" -> ok(referralsJson(caller(r)))
            "POST profile/toggle-profit" -> toggleProfit(caller(r))
            "GET kyc/status" -> ok(kycJson(caller(r)))
            "POST kyc/submit" -> submitKyc(caller(r), multipart(r))
            "POST profile/avatar" -> avatar(caller(r), multipart(r))
            "POST logout" -> { caller(r); tokens.remove(bearer(r)); ok(message("Logged out.")) }
            "POST broadcasting/auth" -> broadcastingAuth(caller(r), r.body.readUtf8())
            else -> throw NOT_FOUND
        }
    }

    // ----- endpoints -----

    private fun register(body: JsonObject): MockResponse {
        val name = body.text("name")
        val email = body.text("email")?.lowercase()
        val password = body.text("password")
        val code = body.text("referral_code")?.uppercase()?.takeIf { it.isNotEmpty() }
        if (name.isNullOrEmpty()) throw invalid("The name field is required.")
        if (email.isNullOrEmpty()) throw invalid("The email field is required.")
        if (!EMAIL.matches(email)) throw invalid("The email must be a valid email address.")
        if (password.isNullOrEmpty()) throw invalid("The password field is required.")
        if (password.length < MIN_PASSWORD) throw invalid("The password must be at least $MIN_PASSWORD characters.")
        if (users.any { it.email == email }) throw invalid("The email has already been taken.")
        val referrer = code?.let { c -> users.find { it.referralCode == c } ?: throw invalid("The referral code is invalid.") }
        val user = createUser(name, email, password, referrer)
        return ok(authJson(user))
    }

    private fun login(body: JsonObject): MockResponse {
        val email = body.text("email")?.lowercase()
        val password = body.text("password")
        if (email.isNullOrEmpty() || password.isNullOrEmpty()) throw invalid("Email and password are required.")
        val user = users.find { it.email == email && it.password != null && it.password == password }
            ?: throw Refusal(401, "Invalid email or password.")
        return ok(authJson(user))
    }

    private fun google(body: JsonObject): MockResponse {
        val idToken = body.text("id_token")
        if (idToken.isNullOrEmpty()) throw invalid("The id token field is required.")
        // The sign-in stand-in's plain token: "clientId|email|Name".
        val claims = idToken.split('|', limit = 3)
        // Only the first field is compared with the client id, and nothing is signed or checked
        // for expiry, whereas a real Google ID token is a JWT signed by Google.
        if (claims[0] != BuildConfig.GOOGLE_WEB_CLIENT_ID) throw Refusal(401, "This Google sign-in token was issued for another app.")
        val email = claims.getOrNull(1)?.trim()?.lowercase()?.takeIf { EMAIL.matches(it) }
            ?: throw Refusal(401, "The Google account has no email address.")
        // A Google-made account has no password, so only Google sign-in opens it.
        val user = users.find { it.email == email }
            ?: createUser(claims.getOrNull(2)?.takeIf { it.isNotBlank() } ?: email.substringBefore('@'), email, null, null)
        return ok(authJson(user))
    }

    private fun activity(user: User, page: String?): MockResponse {
        val mine = newestFirst(txs.filter { it.userId == user.id })
        val lastPage = maxOf(1, (mine.size + PAGE_SIZE - 1) / PAGE_SIZE)
        val current = (page?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val slice = mine.drop((current - 1) * PAGE_SIZE).take(PAGE_SIZE)
        return ok(buildJsonObject {
            putJsonArray("data") { slice.forEach { add(txJson(it)) } }
            put("current_page", current)
            put("last_page", lastPage)
            put("total", mine.size)
        })
    }

    private fun deposit(user: User, body: JsonObject): MockResponse {
        val amount = body.number("amount") ?: throw invalid("The amount field is required.")
        val binanceId = body.text("binance_id")
        if (amount < settings.minDeposit) throw invalid("The minimum deposit is ${usdt(settings.minDeposit)}.")
        if (binanceId.isNullOrEmpty()) throw invalid("The Binance ID field is required.")
        val reference = "DEP-%06d".format(nextDeposit++)
        addTx(user, "deposit", amount, binanceId, "pending", reference = reference)
        return ok(buildJsonObject {
            put("message", "Deposit request submitted. It will be credited once approved.")
            put("reference", reference)
        })
    }

    private fun withdraw(user: User, body: JsonObject): MockResponse {
        if (settings.tradingActive) throw invalid("Withdrawals are closed while trading is running.")
        val amount = body.number("amount") ?: throw invalid("The amount field is required.")
        if (amount < settings.minWithdraw) throw invalid("The minimum withdrawal is ${usdt(settings.minWithdraw)}.")
        val binanceId = body.text("binance_id")
        if (binanceId.isNullOrEmpty()) throw invalid("The Binance ID field is required.")
        if (!body.flag("agree_terms")) throw invalid("You must agree to the terms.")
        val fee = amount * settings.withdrawFeePercent / 100.0
        val total = amount + fee
        if (user.balance < total) throw invalid("Insufficient balance.")
        // The amount and fee are held now; a rejection gives them back.
        user.balance -= total
        addTx(user, "withdraw", amount, binanceId, "pending", reference = "WDR-%06d".format(nextWithdraw++), fee = fee)
        emitBalance(user)
        return ok(feeJson("Withdrawal request submitted. It will be paid out once approved.", fee, total))
    }

    private fun transfer(user: User, body: JsonObject): MockResponse {
        if (settings.tradingActive) throw invalid("Transfers are closed while trading is running.")
        if (!body.flag("agree_terms")) throw invalid("You must agree to the terms.")
        val amount = body.number("amount") ?: throw invalid("The amount field is required.")
        if (amount <= 0) throw invalid("The amount must be greater than 0.")
        val email = body.text("email")?.lowercase()
        if (email.isNullOrEmpty()) throw invalid("The email field is required.")
        val recipient = users.find { it.email == email } ?: throw invalid("Recipient not found.")
        if (recipient.id == user.id) throw invalid("You cannot transfer to yourself.")
        val fee = amount * settings.transferFeePercent / 100.0
        val total = amount + fee
        if (user.balance < total) throw invalid("Insufficient balance.")
        user.balance -= total
        recipient.balance += amount
        addTx(user, "transfer_out", amount, recipient.email, "completed", fee = fee)
        addTx(recipient, "transfer_in", amount, user.email, "completed")
        emitBalance(user)
        emitBalance(recipient)
        return ok(feeJson("Transferred ${usdt(amount)} to ${recipient.email}.", fee, total))
    }

    private fun toggleProfit(user: User): MockResponse {
        if (settings.tradingActive) throw invalid("You cannot change this while trading is running.")
        user.receiveProfit = !user.receiveProfit
        return ok(me(user))
    }

    private fun submitKyc(user: User, parts: Map<String, Part>): MockResponse {
        if (user.kycStatus == "pending") throw invalid("Your documents are already under review.")
        if (user.kycStatus == "approved") throw invalid("Your identity is already verified.")
        val selfie = parts["selfie"]?.takeIf { it.bytes.isNotEmpty() } ?: throw invalid("The selfie field is required.")
        val front = parts["nid_front"]?.takeIf { it.bytes.isNotEmpty() } ?: throw invalid("The NID front field is required.")
        val back = parts["nid_back"]?.takeIf { it.bytes.isNotEmpty() }
        if (parts["agree_terms"]?.bytes?.decodeToString()?.trim() != "1") throw invalid("You must agree to the terms.")
        user.kyc = Kyc(
            store(user, "selfie", selfie), store(user, "nid-front", front), back?.let { store(user, "nid-back", it) },
            "pending", Instant.now(),
        )
        user.kycStatus = "pending"
        user.kycRejectReason = null
        val docs = listOfNotNull("Selfie", "NID front", back?.let { "NID back" }).joinToString(", ")
        addTx(user, "kyc_submitted", null, docs, "pending")
        emitKyc(user)
        return ok(message("Documents submitted. We will review them shortly."))
    }

    private fun avatar(user: User, parts: Map<String, Part>): MockResponse {
        val part = parts["avatar"]?.takeIf { it.bytes.isNotEmpty() } ?: throw invalid("The avatar field is required.")
        user.avatarFile = store(user, "avatar", part)
        return ok(me(user))
    }

    private fun broadcastingAuth(user: User, form: String): MockResponse {
        val fields = form.split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val socketId = fields["socket_id"]
        val channel = fields["channel_name"]
        if (socketId.isNullOrEmpty() || channel.isNullOrEmpty()) throw invalid("socket_id and channel_name are required.")
        if (channel != channelOf(user)) throw Refusal(403, "You may not listen on this channel.")
        return ok(buildJsonObject { put("auth", PusherAuth.sign(socketId, channel)) })
    }

    private fun file(name: String): MockResponse {
        val stored = files[name] ?: throw NOT_FOUND
        return MockResponse().setResponseCode(200).setHeader("Content-Type", stored.contentType)
            .setBody(Buffer().write(stored.bytes))
    }

    // ----- state helpers -----

    private fun createUser(name: String, email: String, password: String?, referrer: User?): User {
        var code: String
        do {
            code = (1..8).map { CODE_CHARS[random.nextInt(CODE_CHARS.length)] }.joinToString("")
        } while (users.any { it.referralCode == code })
        val user = User(nextUserId++, name, email, password, 0.0, "none", code, referrer?.id)
        users += user
        addTx(user, "registration", null, null, "completed")
        return user
    }

    private fun newToken(user: User): String {
        val token = "${user.id}|" + UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user.id
        return token
    }

    private fun bearer(r: RecordedRequest): String? =
        r.getHeader("Authorization")?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()

    private fun caller(r: RecordedRequest): User =
        bearer(r)?.let { tokens[it] }?.let(::userById) ?: throw Refusal(401, "Unauthenticated.")

    private fun userById(id: Int): User = users.first { it.id == id }

    private fun userByEmail(email: String): User =
        users.find { it.email == email.trim().lowercase() } ?: throw IllegalArgumentException("no account $email")

    private fun pendingTx(type: String, reference: String): Tx {
        val tx = txs.find { it.type == type && it.reference == reference } ?: throw IllegalArgumentException("no $type $reference")
        check(tx.status == "pending") { "$type $reference is already ${tx.status}" }
        return tx
    }

    private fun addTx(
        user: User, type: String, amount: Double?, extra: String?, status: String,
        at: Instant = Instant.now(), reference: String? = null, fee: Double = 0.0,
    ): Tx {
        val tx = Tx(nextTxId++, user.id, type, amount, extra, status, at, reference, fee)
        txs += tx
        emitTx(tx)
        return tx
    }

    private fun setStatus(tx: Tx, status: String) {
        tx.status = status
        emitTx(tx)
    }

    /** Applies a review decision to the account and to its open submission (and that submission's transaction). */
    private fun reviewKyc(user: User, status: String, reason: String?) {
        user.kycStatus = status
        user.kycRejectReason = reason
        user.kyc?.takeIf { it.status == "pending" }?.status = status
        txs.lastOrNull { it.userId == user.id && it.type == "kyc_submitted" && it.status == "pending" }?.let { setStatus(it, status) }
        emitKyc(user)
    }

    /** Profit, loss (negative [signed]) and commission: a completed transaction and the balance moved at once. */
    private fun credit(email: String, type: String, signed: Double, at: Instant): Unit = locked {
        val user = userByEmail(email)
        val amount = kotlin.math.abs(signed)
        user.balance += if (signed < 0) -amount else amount
        addTx(user, type, amount, null, "completed", at = at)
        emitBalance(user)
    }

    private fun store(user: User, kind: String, part: Part): String {
        val ext = part.filename?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() && it.length <= 5 }
            ?: part.contentType.substringAfter('/', "bin").substringBefore(';')
        val name = "$kind-${user.id}-${nextFile++}.$ext"
        files[name] = Stored(part.bytes, part.contentType)
        return name
    }

    private fun fileUrl(name: String) = "${origin()}/files/$name"

    private fun newestFirst(list: List<Tx>) = list.sortedWith(compareByDescending<Tx> { it.createdAt }.thenByDescending { it.id })

    // ----- realtime -----

    private fun channelOf(user: User) = "private-user.${user.id}"

    private fun emit(userId: Int, event: String, data: JsonObject) {
        outbox += Triple("private-user.$userId", event, data.toString())
    }

    private fun emitBalance(user: User) = emit(user.id, "balance.updated", buildJsonObject { put("balance", user.balance) })

    private fun emitKyc(user: User) = emit(user.id, "kyc.updated", buildJsonObject {
        put("status", user.kycStatus)
        put("reject_reason", user.kycRejectReason)
    })

    private fun emitTx(tx: Tx) = emit(tx.userId, "transaction.updated", buildJsonObject {
        put("id", tx.id)
        put("type", tx.type)
        put("status", tx.status)
        put("amount", tx.amount ?: 0.0)
    })

    // ----- JSON -----

    private fun userJson(u: User) = buildJsonObject {
        put("id", u.id)
        put("name", u.name)
        put("email", u.email)
        put("avatar", u.avatarFile?.let(::fileUrl))
        put("balance", u.balance)
        put("kyc_status", u.kycStatus)
        put("kyc_reject_reason", u.kycRejectReason)
        put("referral_code", u.referralCode)
        put("receive_profit", u.receiveProfit)
    }

    private fun me(u: User) = buildJsonObject { put("user", userJson(u)) }

    private fun authJson(u: User) = buildJsonObject {
        put("user", userJson(u))
        put("token", newToken(u))
    }

    private fun txJson(t: Tx) = buildJsonObject {
        put("id", t.id.toString())
        put("type", t.type)
        put("subject", SUBJECTS[t.type] ?: t.type)
        put("amount", t.amount)
        put("is_credit", if (t.amount == null) null else CREDIT[t.type])
        put("extra", t.extra)
        put("status", t.status)
        put("created_at", TIME.format(t.createdAt))
    }

    private fun settingsJson() = buildJsonObject {
        put("binance_id", settings.binanceId)
        put("min_deposit", settings.minDeposit)
        put("min_withdraw", settings.minWithdraw)
        put("withdraw_fee_percent", settings.withdrawFeePercent)
        put("transfer_fee_percent", settings.transferFeePercent)
        put("support_link", settings.supportLink)
        put("trading_active", settings.tradingActive)
    }

    private fun homeJson() = buildJsonObject {
        putJsonArray("banners") {
            banners.forEach { b ->
                addJsonObject {
                    put("id", b.id)
                    put("image_url", if (b.imageUrl.startsWith("/")) origin() + b.imageUrl else b.imageUrl)
                    put("title", b.title)
                }
            }
        }
        putJsonArray("notices") { notices.forEach { add(JsonPrimitive(it)) } }
        put("total_users", users.size)
        put("total_deposit", totalDepositBase + txs.filter { it.type == "deposit" && it.status == "approved" }.sumOf { it.amount!! })
        put("support_link", settings.supportLink)
    }

    private fun profitJson() = buildJsonObject {
        putJsonArray("data") {
            profitRows.forEach { r ->
                addJsonObject {
                    put("id", r.id)
                    put("label", r.label)
                    put("amount", r.amount)
                    put("profit_percent", r.profitPercent)
                }
            }
        }
    }

    private fun referralsJson(user: User) = buildJsonObject {
        val referred = users.filter { it.referrerId == user.id }
        put("referral_code", user.referralCode)
        put("count", referred.size)
        putJsonArray("referrals") {
            referred.forEach { u ->
                addJsonObject {
                    put("id", u.id)
                    put("name", u.name)
                    put("email", u.email)
                    put("avatar", u.avatarFile?.let(::fileUrl))
                }
            }
        }
    }

    private fun kycJson(user: User) = buildJsonObject {
        put("kyc_status", user.kycStatus)
        put("reject_reason", user.kycRejectReason)
        val k = user.kyc
        if (k == null) put("submission", JsonNull) else putJsonObject("submission") {
            put("selfie_url", fileUrl(k.selfie))
            put("nid_front_url", fileUrl(k.nidFront))
            put("nid_back_url", k.nidBack?.let(::fileUrl))
            put("status", k.status)
            put("submitted_at", TIME.format(k.submittedAt))
        }
    }

    private fun feeJson(text: String, fee: Double, total: Double) = buildJsonObject {
        put("message", text)
        put("fee", fee)
        put("total_deducted", total)
    }

    private fun snapshot(u: User) = Account(
        u.id, u.name, u.email, u.balance, u.kycStatus, u.kycRejectReason, u.referralCode,
        u.referrerId?.let { userById(it).email }, u.receiveProfit, u.avatarFile?.let(::fileUrl),
    )

    private fun snapshot(t: Tx) = Transaction(
        t.id, userById(t.userId).email, t.type, SUBJECTS[t.type] ?: t.type, t.amount,
        if (t.amount == null) null else CREDIT[t.type], t.extra, t.status, t.createdAt, t.reference, t.fee,
    )

    // ----- request parsing -----

    private fun jsonBody(r: RecordedRequest): JsonObject =
        runCatching { Json.parseToJsonElement(r.body.readUtf8()).jsonObject }
            .getOrElse { throw invalid("The request body must be a JSON object.") }

    private fun multipart(r: RecordedRequest): Map<String, Part> {
        val type = r.getHeader("Content-Type")?.toMediaTypeOrNull()
        val boundary = type?.parameter("boundary")
        if (type?.type != "multipart" || boundary == null) throw invalid("The request must be a multipart form.")
        val parts = mutableMapOf<String, Part>()
        try {
            MultipartReader(r.body, boundary).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"].orEmpty()
                    val bytes = part.body.readByteArray()
                    val name = NAME.find(disposition)?.groupValues?.get(1) ?: continue
                    parts[name] = Part(bytes, part.headers["Content-Type"] ?: "application/octet-stream", FILENAME.find(disposition)?.groupValues?.get(1))
                }
            }
        } catch (e: java.io.IOException) {
            throw invalid("The multipart form could not be read.")
        }
        return parts
    }

    companion object {
        const val SEED_RESOURCE = "/com/torrador/stubs/seed.json"

        /** wallet/activity page size. */
        const val PAGE_SIZE = 10
        const val MIN_PASSWORD = 6

        private const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private val NAME = Regex("""\bname="([^"]*)"""")
        private val FILENAME = Regex("""\bfilename="([^"]*)"""")
        private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.000000'Z'").withZone(ZoneOffset.UTC)
        private val NOT_FOUND get() = Refusal(404, "Not found.")

        private val SUBJECTS = mapOf(
            "deposit" to "Deposit", "withdraw" to "Withdrawal", "profit" to "Profit", "loss" to "Loss",
            "commission" to "Commission", "transfer_out" to "Transfer sent", "transfer_in" to "Transfer received",
            "registration" to "Registration", "kyc_submitted" to "KYC submitted", "kyc_approved" to "KYC approved",
            "kyc_rejected" to "KYC rejected",
        )
        private val CREDIT = mapOf(
            "deposit" to true, "withdraw" to false, "profit" to true, "loss" to false,
            "commission" to true, "transfer_out" to false, "transfer_in" to true,
        )

        private fun invalid(text: String) = Refusal(422, text)
        private fun message(text: String) = buildJsonObject { put("message", text) }
        private fun reply(code: Int, body: JsonElement) =
            MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString())
        private fun ok(body: JsonObject) = reply(200, body)

        private fun usdt(x: Double) = String.format(Locale.US, "%.2f USDT", x)

        private fun JsonObject.text(key: String): String? =
            (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content?.trim()
        private fun JsonObject.number(key: String): Double? = text(key)?.toDoubleOrNull()
        private fun JsonObject.flag(key: String): Boolean = text(key)?.lowercase() in setOf("true", "1")

        /** Runs the stand-in alone: port args[0] (default 18080), until the process is stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = BackendStub(port = args.getOrNull(0)?.toIntOrNull() ?: 18080).start()
            println("Backend stand-in listening on ${stub.baseUrl}")
            Thread.currentThread().join()
        }
    }
}
