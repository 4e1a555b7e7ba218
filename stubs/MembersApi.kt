// A stand-in for the members' site API, which can't be had here. It serves the same JSON endpoints
// on 127.0.0.1 from in-memory state, for the project's Robolectric tests and its start command.
package us.solvanor.members.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.ln
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves the site's API at [baseUrl]. Game draws (wheel, lucky, jackpot, double or nothing) come
 * from [random]; codes, passwords and tokens come from a separate secure source.
 */
class MembersApi(private val random: Random = Random.Default) : AutoCloseable {

    private class Fail(val code: Int, message: String, val restart: Boolean = false) : Exception(message)

    private class Roll(val number: Int, val payout: Double, val at: String)
    private class Row(val date: String, val amount: Double, val comments: String, val extra: String = "")
    private class Position(val id: Int, val date: String, val count: Double, val paid: Double)
    private class Intent(val amount: String, val address: String)
    private class Challenge(val member: Member, var code: String)
    private class Chain(val price: Double, val scheme: String, val label: String, val profileKey: String?)

    private class Member(val id: Int, val email: String, var password: String, val ref: Int, var balance: Double) {
        val profile = PROFILE_KEYS.associateWith { "" }.toMutableMap()
        val crypto = CHAINS.keys.associateWith { 0.0 }.toMutableMap()
        val spins = mutableListOf<Pair<String, Double>>()
        var extraSpins = 0
        val rolls = mutableListOf<Roll>()
        var extraRolls = 0
        val jackpotRolls = mutableListOf<Roll>()
        val doubles = mutableListOf<Row>()
        val positions = mutableListOf<Position>()
        val withdrawals = mutableListOf<Row>()
        val profits = mutableListOf<Row>()
        val intents = mutableMapOf<String, Intent>()
    }

    private val keys = SecureRandom()
    private val members = mutableListOf<Member>()
    private val challenges = mutableMapOf<String, Challenge>()
    private val tokens = mutableMapOf<String, Member>()
    private val hashes = mutableMapOf<String, Boolean>()   // tx hash -> credited
    private val sent = mutableListOf<String>()
    private var lastCode: String? = null
    private var lastPassword: String? = null
    private var pot = JACKPOT_SEED
    private var circulation = 1000.0
    private var nextOrder = 1
    private val mpr = 2.5

    private val routes = mapOf<String, (Call, JSONObject) -> Unit>(
        "login.php" to ::login, "verify_2fa.php" to ::verify, "resend_2fa.php" to ::resend,
        "me.php" to ::me, "logout.php" to ::logout, "register.php" to ::register, "profile.php" to ::profile,
        "deposit_intent.php" to ::depositIntent, "deposit_verify.php" to ::depositVerify, "swap.php" to ::swap,
        "wheel.php" to ::wheel, "lucky.php" to ::lucky, "jackpot.php" to ::jackpot,
        "doubleornothing.php" to ::doubleOrNothing, "coins.php" to ::coins, "withdraw.php" to ::withdraw,
        "trading_profits.php" to ::tradingProfits,
    )

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl: String

    init {
        val first = Member(1, EMAIL, PASSWORD, 0, BALANCE)
        first.profile.putAll(mapOf(
            "firstname" to "Alex", "lastname" to "Member", "city" to "Oslo", "country" to "Norway",
            "bitcoinaddress" to "bc1qmember0000btc", "bnbaddress" to "0xmember0000bnb",
        ))
        val month = LocalDate.now().withDayOfMonth(1)
        for (i in 20 downTo 1) {
            val amount = cents(BALANCE * mpr / 100 * (1 + i % 4 * 0.1))
            first.profits.add(Row(month.minusMonths(i.toLong()).toString(), amount,
                "Trading profit for ${month.minusMonths(i + 1L).toString().take(7)}", (21 - i).toString()))
        }
        members.add(first)
        members.add(Member(2, "friend@example.com", "friend123", 1, 0.0))
        server.createContext("/") { ex -> handle(ex) }
        server.start()
        baseUrl = "http://127.0.0.1:${server.address.port}/exchange/api/"
    }

    /** Every mail the site sent, as "to <email>: <text>", oldest first. */
    val mail: List<String> @Synchronized get() = sent.toList()

    /** The last sign-in code mailed, or null. */
    @Synchronized fun lastCode(): String? = lastCode

    /** The password mailed to the last new member, or null. */
    @Synchronized fun lastPassword(): String? = lastPassword

    /** Forgets every issued token, so the next signed call gets a 401. */
    @Synchronized fun dropTokens() = tokens.clear()

    override fun close() = server.stop(0)

    // ── Plumbing ─────────────────────────────────────────────────────────────────

    @Synchronized
    private fun handle(ex: HttpExchange) = try { serve(ex) } finally { ex.close() }

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.path
        val page = path.removePrefix(PREFIX)
        val route = if (path.startsWith(PREFIX)) routes[page] else null
        if (route == null) return reply(ex, 404, "Not Found", "text/plain; charset=utf-8")
        val p = parse(ex.requestURI.rawQuery) + parse(ex.requestBody.readBytes().toString(Charsets.UTF_8))
        try {
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            val who = if (page in PUBLIC) null else token?.let { tokens[it] } ?: throw Fail(401, "Not signed in.")
            val out = JSONObject().put("success", true)
            route(Call(ex.requestMethod == "POST", p, token, who), out)
            reply(ex, 200, out.toString())
        } catch (e: Fail) {
            val out = JSONObject().put("success", false).put("error", e.message)
            if (e.restart) out.put("restart", true)
            reply(ex, e.code, out.toString())
        }
    }


    private class Call(val post: Boolean, val p: Map<String, String>, val token: String?, private val who: Member?) {
        val me: Member get() = who!!
        operator fun get(key: String) = p[key]?.trim().orEmpty()
        val action get() = this["action"]
    }

    private fun reply(ex: HttpExchange, code: Int, text: String, type: String = "application/json; charset=utf-8") {
        val bytes = text.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun parse(s: String?): Map<String, String> =
        s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('=')
            val v = it.substringAfter('=', "")
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun fail(message: String): Nothing = throw Fail(200, message)

    private fun send(to: String, text: String) {
        sent.add("to $to: $text")
        println("[mail] to $to: $text")
    }

    private fun money(c: Call, key: String = "amount"): Double =
        c[key].toDoubleOrNull()?.takeIf { it > 0 && it.isFinite() } ?: fail("Enter a valid amount.")

    private fun debit(m: Member, usd: Double) {
        if (usd > m.balance + 1e-9) fail("Insufficient balance.")
        m.balance = cents(m.balance - usd)
    }

    private fun secret(alphabet: String, n: Int) = (1..n).map { alphabet[keys.nextInt(alphabet.length)] }.joinToString("")

    // ── Sign-in and account ──────────────────────────────────────────────────────

    private fun login(c: Call, out: JSONObject) {
        val m = members.firstOrNull { it.email == c["email"].lowercase() && it.password == c.p["password"] }
            ?: fail("Invalid email or password.")
        val id = secret(HEX, 32)
        challenges[id] = Challenge(m, newCode(m))
        val local = m.email.substringBefore('@')
        out.put("challenge_id", id).put("masked_email", "${local.first()}***${local.last()}@${m.email.substringAfter('@')}")
    }

    private fun newCode(m: Member): String {
        val code = secret("0123456789", 6)
        lastCode = code
        send(m.email, "your sign-in code is $code")
        return code
    }

    private fun challenge(c: Call): Challenge = challenges[c["challenge_id"]]
        ?: throw Fail(200, "This sign-in has expired. Please sign in again.", restart = true)

    private fun verify(c: Call, out: JSONObject) {
        val ch = challenge(c)
        if (c["code"] != ch.code) fail("Invalid code.")
        challenges.remove(c["challenge_id"])
        val token = secret(HEX, 40)
        tokens[token] = ch.member
        out.put("token", token)
    }

    private fun resend(c: Call, out: JSONObject) {
        val ch = challenge(c)
        ch.code = newCode(ch.member)
        out.put("message", "A new code was sent.")
    }

    private fun me(c: Call, out: JSONObject) {
        out.put("email", c.me.email).put("usd_balance", usd(c.me.balance))
    }

    private fun logout(c: Call, out: JSONObject) {
        tokens.remove(c.token)
    }

    private fun register(c: Call, out: JSONObject) {
        val email = c["email"].lowercase()
        if (!email.contains('@') || email.startsWith('@') || email.endsWith('@')) fail("Enter a valid email address.")
        if (members.any { it.email == email }) fail("This email is already registered.")
        val ref = c["ref"].toIntOrNull()?.takeIf { r -> members.any { it.id == r } } ?: 0
        val password = secret("abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789", 10)
        val m = Member(members.maxOf { it.id } + 1, email, password, ref, 0.0)
        members.add(m)
        lastPassword = password
        send(email, "welcome, your password is $password")
        out.put("message", "Account created. Your password was sent to $email.").put("member_id", m.id)
    }

    private fun profile(c: Call, out: JSONObject) {
        val m = c.me
        if (c.post) {
            val pw = c.p["password"].orEmpty()
            val pw2 = c.p["password2"].orEmpty()
            if (pw.isNotEmpty() || pw2.isNotEmpty()) {
                if (pw != pw2) fail("The two passwords do not match.")
                if (pw.length < 6) fail("The password must have at least 6 characters.")
            }
            for (k in PROFILE_KEYS) c.p[k]?.let { m.profile[k] = it.trim() }
            if (pw.isNotEmpty()) m.password = pw
        } else {
            out.put("referrals", members.count { it.ref == m.id })
        }
        out.put("profile", JSONObject(m.profile))
    }

    // ── Deposits and swaps ───────────────────────────────────────────────────────

    private fun chain(c: Call): String = c["chain"].uppercase().takeIf { it in CHAINS } ?: fail("Unknown chain.")

    private fun depositIntent(c: Call, out: JSONObject) {
        val chain = chain(c)
        val amount = money(c)
        val text = c["amount"]
        val address = "${chain.lowercase()}-deposit-${c.me.id}"
        c.me.intents[chain] = Intent(text, address)
        out.put("address", address).put("amount", text)
            .put("expires_at", stamp(LocalDateTime.now().plusMinutes(30)))
            .put("payment_uri", "${CHAINS.getValue(chain).scheme}:$address?amount=${plain(amount)}")
    }

    private fun depositVerify(c: Call, out: JSONObject) {
        val chain = chain(c)
        val hash = c["tx_hash"].ifEmpty { fail("Missing transaction hash.") }
        if (hashes[hash] == true) fail("This transaction was already credited.")
        val intent = c.me.intents[chain] ?: fail("No open deposit for $chain.")
        if (hashes[hash] == null) {
            hashes[hash] = false
            out.put("success", false).put("pending", true)
                .put("error", "Transaction not yet confirmed, checking again shortly.")
            return
        }
        hashes[hash] = true
        c.me.intents.remove(chain)
        val credited = cents(intent.amount.toDouble() * CHAINS.getValue(chain).price)
        c.me.balance = cents(c.me.balance + credited)
        out.put("new_balance", usd(c.me.balance)).put("credited_usd", usd(credited)).put("amount", intent.amount)
    }

    private fun holding(m: Member, symbol: String) = if (symbol == "USD") m.balance else m.crypto.getValue(symbol)

    private fun swap(c: Call, out: JSONObject) {
        val m = c.me
        if (!c.post) {
            val assets = JSONArray()
            for (s in listOf("USD") + CHAINS.keys) {
                val b = holding(m, s)
                assets.put(JSONObject().put("symbol", s).put("balance", b).put("held", b > 0).put("is_usd", s == "USD"))
            }
            out.put("assets", assets)
            return
        }
        if (c.action != "swap") fail("Unknown action.")
        val from = c["from"].uppercase()
        val to = c["to"].uppercase()
        if (from !in CHAINS && from != "USD" || to !in CHAINS && to != "USD") fail("Unknown asset.")
        if (from == to) fail("Choose two different assets.")
        val amount = if (from == "USD") cents(money(c)) else money(c)
        if (amount <= 0) fail("Enter a valid amount.")
        if (amount > holding(m, from) + 1e-12) fail("Insufficient $from balance.")
        val usd = amount * (CHAINS[from]?.price ?: 1.0)
        val received = if (to == "USD") cents(usd) else usd / CHAINS.getValue(to).price
        if (from == "USD") m.balance = cents(m.balance - amount) else m.crypto[from] = m.crypto.getValue(from) - amount
        if (to == "USD") m.balance = cents(m.balance + received) else m.crypto[to] = m.crypto.getValue(to) + received
        out.put("from", from).put("to", to).put("amount", amount).put("received", received)
            .put("amount_usd", cents(usd)).put("new_from_balance", holding(m, from)).put("new_to_balance", holding(m, to))
            .put("message", "Swapped ${plain(amount)} $from for ${plain(received)} $to.")
    }

    // ── Games ────────────────────────────────────────────────────────────────────

    private fun wheel(c: Call, out: JSONObject) {
        val m = c.me
        val today = m.spins.filter { it.first.startsWith(LocalDate.now().toString()) }
        when (c.action) {
            "status" -> out.put("has_played", today.isNotEmpty() && m.extraSpins == 0)
                .put("today_gain", if (today.isEmpty()) JSONObject.NULL else cents(today.sumOf { it.second }))
                .put("total_gains", cents(m.spins.sumOf { it.second })).put("balance", m.balance)
            "history" -> out.put("history", JSONArray(m.spins.reversed().map {
                JSONObject().put("spin_date", it.first).put("gain", it.second)
            }))
            "spin" -> {
                if (today.isNotEmpty()) {
                    if (m.extraSpins == 0) fail("You have already spun today. Buy an extra spin to play again.")
                    m.extraSpins--
                }
                val i = random.nextInt(WHEEL_GAINS.size)
                val gain = WHEEL_GAINS[i]
                m.spins.add(stamp(LocalDateTime.now()) to gain)
                m.balance = cents(m.balance + gain)
                out.put("segment_index", i).put("label", WHEEL_LABELS[i]).put("gain", gain)
                    .put("total_gains", cents(m.spins.sumOf { it.second }))
                    .put("message", if (gain > 0) "You won ${usd(gain)} $!" else "No luck this time.")
            }
            "buy_spin" -> {
                debit(m, SPIN_PRICE)
                m.extraSpins++
                out.put("message", "Extra spin purchased.")
            }
            else -> fail("Unknown action.")
        }
    }

    private fun rollsJson(rolls: List<Roll>) = JSONArray(rolls.reversed().map {
        JSONObject().put("roll_number", it.number).put("payout", it.payout).put("rolled_at", it.at)
    })

    private fun lucky(c: Call, out: JSONObject) {
        val m = c.me
        val rolledToday = m.rolls.any { it.at.startsWith(LocalDate.now().toString()) }
        when (c.action) {
            "status" -> out.put("username", m.profile["nickname"].orEmpty().ifEmpty { m.email.substringBefore('@') })
                .put("balance", m.balance).put("rolled_today", rolledToday && m.extraRolls == 0)
                .put("history", rollsJson(m.rolls))
            "roll" -> {
                if (rolledToday) {
                    if (m.extraRolls == 0) fail("You have already rolled today. Come back tomorrow!")
                    m.extraRolls--
                }
                val n = random.nextInt(10000)
                val payout = when {
                    n == 0 -> 1000.0
                    n < 10 -> 500.0
                    n < 100 -> 200.0
                    n < 1000 -> 50.0
                    n < 5000 -> 20.0
                    else -> 2.5
                }
                m.rolls.add(Roll(n, payout, stamp(LocalDateTime.now())))
                m.balance = cents(m.balance + payout)
                out.put("roll", n).put("payout", payout).put("balance", m.balance)
                    .put("message", "You rolled ${"%05d".format(n)} and won ${usd(payout)} $!")
            }
            "buy_roll" -> {
                debit(m, ROLL_PRICE)
                m.extraRolls++
                out.put("message", "Extra roll purchased.")
            }
            else -> fail("Unknown action.")
        }
    }

    private fun jackpot(c: Call, out: JSONObject) {
        val m = c.me
        when (c.action) {
            "status" -> out.put("balance", m.balance).put("jackpot", pot).put("roll_cost", JACKPOT_COST)
                .put("history", rollsJson(m.jackpotRolls))
            "roll" -> {
                debit(m, JACKPOT_COST)
                pot = cents(pot + JACKPOT_COST)
                val n = random.nextInt(10000)
                val won = n == 0
                val payout = if (won) pot else 0.0
                if (won) {
                    m.balance = cents(m.balance + payout)
                    pot = JACKPOT_SEED
                }
                m.jackpotRolls.add(Roll(n, payout, stamp(LocalDateTime.now())))
                out.put("roll", n).put("won", won).put("payout", payout).put("balance", m.balance).put("jackpot", pot)
                    .put("message", if (won) "Jackpot! You won ${usd(payout)} $!" else "Rolled ${"%05d".format(n)}, no jackpot this time.")
            }
            else -> fail("Unknown action.")
        }
    }

    private fun doubleOrNothing(c: Call, out: JSONObject) {
        val m = c.me
        when (c.action) {
            "status" -> out.put("balance", m.balance).put("allowed_bets", JSONArray(BETS)).put("win_rate", WIN_RATE)
                .put("history", JSONArray(m.doubles.reversed().map {
                    JSONObject().put("amountUSD", it.amount).put("comments", it.comments).put("txDate", it.date)
                }))
            "play" -> {
                val bet = c["bet"].toDoubleOrNull()?.let { b -> BETS.firstOrNull { Math.abs(it - b) < 1e-9 } }
                    ?: fail("This bet is not allowed.")
                if (bet > m.balance + 1e-9) fail("Insufficient balance.")
                val draw = random.nextInt(100)
                val won = draw < WIN_RATE
                m.balance = cents(m.balance + if (won) bet else -bet)
                m.doubles.add(Row(stamp(LocalDateTime.now()), if (won) bet else -bet,
                    "Double or nothing: ${if (won) "won" else "lost"} (draw $draw)"))
                out.put("won", won).put("draw", draw).put("bet", bet).put("new_balance", m.balance)
                    .put("message", if (won) "You won ${usd(bet)} $!" else "You lost ${usd(bet)} $.")
            }
            else -> fail("Unknown action.")
        }
    }

    // ── Coins ────────────────────────────────────────────────────────────────────

    private fun price(circ: Double) = cents6(COIN_BASE * (1 + ln(1 + circ / 1000)))

    private fun coins(c: Call, out: JSONObject) {
        val m = c.me
        when (c.action) {
            "status" -> {
                if (c["symbol"].uppercase() != COIN) fail("Unknown coin.")
                val p = price(circulation)
                val held = m.positions.sumOf { it.count }
                out.put("symbol", COIN).put("price_per_coin", p).put("circulation", circulation)
                    .put("balance", m.balance).put("coins_balance", held).put("market_cap_usd", cents(p * circulation))
                    .put("max_buy", (m.balance / p).toInt()).put("max_sell", held.toInt())
                    .put("open_positions", JSONArray(m.positions.map {
                        JSONObject().put("transacid", it.id).put("txDate", it.date).put("amount", it.count).put("amountUSD", it.paid)
                    }))
            }
            "buy" -> {
                if (c["symbol"].uppercase() != COIN) fail("Unknown coin.")
                val count = c["count"].toIntOrNull()?.takeIf { it >= 1 } ?: fail("Enter a number of coins (≥ 1).")
                val p = price(circulation)
                val paid = cents(count * p)
                debit(m, paid)
                circulation += count
                m.positions.add(Position(nextOrder++, stamp(LocalDateTime.now()), count.toDouble(), paid))
                out.put("symbol", COIN).put("count", count).put("price_per_coin", p).put("amount_paid", paid)
                    .put("new_balance", m.balance).put("new_price", price(circulation)).put("new_circulation", circulation)
                    .put("message", "Bought $count $COIN for ${usd(paid)} USD.")
            }
            "sell" -> {
                val pos = m.positions.firstOrNull { it.id == c["order_id"].toIntOrNull() } ?: fail("Unknown order.")
                val got = cents(pos.count * price(circulation))
                circulation -= pos.count
                m.positions.remove(pos)
                m.balance = cents(m.balance + got)
                out.put("message", "Sold order #${pos.id} (${pos.count.toInt()} $COIN) for ${usd(got)} USD.")
            }
            else -> fail("Unknown action.")
        }
    }

    // ── Withdrawals and trading profits ──────────────────────────────────────────

    private fun withdraw(c: Call, out: JSONObject) {
        val m = c.me
        when (c.action) {
            "status" -> out.put("balance", m.balance).put("min_withdraw_usd", MIN_WITHDRAW)
                .put("chains", JSONArray(CHAINS.map { (s, ch) ->
                    JSONObject().put("symbol", s).put("label", ch.label).put("enabled", ch.profileKey != null)
                        .put("default_addr", ch.profileKey?.let { m.profile[it] }.orEmpty())
                }))
                .put("history", JSONArray(m.withdrawals.reversed().map {
                    JSONObject().put("coinLabel", it.comments).put("amountUSD", it.amount)
                        .put(it.comments.lowercase() + "addr", it.extra).put("timestamp", it.date)
                }))
            "withdraw" -> {
                val chain = chain(c)
                if (CHAINS.getValue(chain).profileKey == null) fail("Withdrawals on $chain are disabled.")
                val address = c["address"].ifEmpty { fail("Wallet address is required.") }
                val amount = cents(money(c))
                if (amount < MIN_WITHDRAW) fail("The minimum withdrawal is ${usd(MIN_WITHDRAW)} USD.")
                debit(m, amount)
                m.withdrawals.add(Row(stamp(LocalDateTime.now()), amount, chain, address))
                out.put("new_balance", m.balance).put("amount", amount).put("chain", chain)
                    .put("message", "Withdrawal of ${usd(amount)} USD to $address requested.")
            }
            else -> fail("Unknown action.")
        }
    }

    private fun tradingProfits(c: Call, out: JSONObject) {
        val rows = c.me.profits.reversed()
        when (c.action) {
            "status" -> out.put("mpr", mpr).put("tx_date", rows.firstOrNull()?.date.orEmpty())
            "list" -> {
                val start = (c["start"].toIntOrNull() ?: 0).coerceAtLeast(0)
                val per = (c["per"].toIntOrNull() ?: 15).coerceIn(1, 100)
                out.put("start", start).put("per", per).put("total", rows.size).put("page", start / per + 1)
                    .put("pages", (rows.size + per - 1) / per).put("has_prev", start > 0)
                    .put("has_next", start + per < rows.size)
                    .put("history", JSONArray(rows.drop(start).take(per).map {
                        JSONObject().put("txDate", it.date).put("paymentID", it.extra.toInt())
                            .put("amountUSD", it.amount).put("comments", it.comments)
                    }))
            }
            else -> fail("Unknown action.")
        }
    }

    companion object {
        const val EMAIL = "member@example.com"
        const val PASSWORD = "secret123"
        const val BALANCE = 100.0

        private const val PREFIX = "/exchange/api/"
        private const val HEX = "0123456789abcdef"
        private const val SPIN_PRICE = 0.10
        private const val ROLL_PRICE = 0.15
        private const val JACKPOT_COST = 0.10
        private const val JACKPOT_SEED = 50.0
        private const val WIN_RATE = 33
        private const val MIN_WITHDRAW = 5.0
        private const val COIN = "SOLVANOR"
        private const val COIN_BASE = 0.05
        private val WHEEL_GAINS = listOf(1.0, 0.1, 0.0, 10.0)
        private val WHEEL_LABELS = listOf("1$", "0.1$", "0$", "10$")
        private val BETS = listOf(0.1, 0.2, 0.5, 1.0, 2.0, 5.0, 10.0)
        /** Chains in withdraw order: USD price, payment URI scheme, label, profile address key (withdrawals off without one). */
        private val CHAINS = linkedMapOf(
            "BNB" to Chain(600.0, "bnb", "BNB (BEP-20)", "bnbaddress"),
            "BTC" to Chain(60000.0, "bitcoin", "Bitcoin", "bitcoinaddress"),
            "ETH" to Chain(3000.0, "ethereum", "Ethereum (ERC-20)", "ethereumaddress"),
            "SOL" to Chain(150.0, "solana", "Solana", "solanaaddress"),
            "LTC" to Chain(80.0, "litecoin", "Litecoin", "ltcaddress"),
            "BCH" to Chain(400.0, "bitcoincash", "Bitcoin Cash", "bchaddress"),
            "TRX" to Chain(0.12, "tron", "Tron (TRC-20)", null),
        )
        private val PROFILE_KEYS = listOf(
            "firstname", "lastname", "companyname", "address", "zipcode", "state", "city", "country", "phone",
            "bitcoinaddress", "ethereumaddress", "bnbaddress", "solanaaddress", "ltcaddress", "bchaddress",
            "websiteurl", "twitterusrname", "nickname",
        )
        private val PUBLIC = setOf("login.php", "verify_2fa.php", "resend_2fa.php", "register.php")
        private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        private fun stamp(t: LocalDateTime) = t.format(STAMP)
        private fun cents(x: Double) = Math.round(x * 100) / 100.0
        private fun cents6(x: Double) = Math.round(x * 1e6) / 1e6
        private fun usd(x: Double) = "%.2f".format(Locale.US, x)
        private fun plain(x: Double) = x.toBigDecimal().stripTrailingZeros().toPlainString()
    }
}
