/*
 * Keeps the whole app state in one MutableStateFlow of UiState and changes it in response to user
 * intents. Each feature (coins, double-or-nothing, jackpot, lucky roll, wheel, swap, withdraw,
 * deposit, trading profits, profile, registration, sign-in) follows the same pattern: a
 * synchronous update switches screen or sets a busy flag, then a viewModelScope coroutine calls
 * ApiClient and writes back the parsed result or the error. The bearer token is a private var that
 * the ApiClient reads through a lambda, and SecureStore persists it across launches. Most requests
 * that come back unauthorized go to expireSession, which clears the token, the stored copy and the
 * state, and returns to login. Sign-in runs login, then verifyCode or resendCode using login's
 * challengeId, then completeSignIn, then loadMe.
 */
package us.solvanor.members

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Coroutines launched in viewModelScope are cancelled when the ViewModel is cleared, so any
 * request still in flight then never writes its result into _ui.
 */
class AppViewModel(app: Application) : AndroidViewModel(app) {
    private val store = SecureStore(app)
    private val device = DeviceInfo(app)
    /**
     * Read from storage once, at construction. Null means signed out; completeSignIn sets it and
     * expireSession nulls it.
     */
    private var token: String? = store.loadToken()
    /**
     * The client gets a lambda rather than the token value, so it can read whatever token holds
     * when it invokes the lambda, including after sign-in or expiry.
     */
    internal val api = ApiClient(tokenProvider = { token }, userAgent = device.getUserAgent())
    /**
     * With a stored token the app starts on HOME with loading already true, which the loadMe
     * launched in init later clears. Without one it starts on LOGIN, not loading.
     */
    internal val _ui = MutableStateFlow(UiState(screen = if (token != null) Screen.HOME else Screen.LOGIN, loading = token != null))
    /**
     * Read-only view for the UI; all writes go through _ui.
     */
    val ui: StateFlow<UiState> = _ui

    init {
        // Only a stored token triggers the profile fetch. loadMe either fills email and balance
        // or, on unauthorized, drops back to LOGIN.
        if (token != null) viewModelScope.launch { loadMe() }
    }

    /** Open the coins screen and load the status of [symbol]. */
    fun openCoins(symbol: String = "SOLVANOR") {
        // Clears the old result and messages but not coinStatus, so a previously loaded status
        // stays visible until the new response replaces it.
        _ui.update {
            it.copy(
                screen = Screen.COINS,
                loading = true,
                message = null,
                coinResult = null,
                coinMessage = null,
                coinSuccess = false,
            )
        }
        viewModelScope.launch {
            val jStatus = api.get("coins.php?action=status&symbol=$symbol")
            if (jStatus.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            // The body is parsed only when the call succeeded and returned JSON. Otherwise
            // coinStatus becomes null and the error is shown with a "status: " prefix.
            val pj: JSONObject? = jStatus.json.takeIf { jStatus.success }
            val coinStatus = if (pj != null) parseCoinStatus(pj) else null
            val err = if (coinStatus == null) "status: ${jStatus.error}" else null
            _ui.update {
                it.copy(
                    loading = false,
                    coinStatus = coinStatus,
                    coinMessage = err,
                )
            }
        }
    }

    /** Return from the coins screen to the home dashboard. */
    fun backFromCoins() {
        // refresh() reloads email and balance through loadMe, since a trade on this screen may
        // have changed the balance.
        _ui.update { it.copy(screen = Screen.HOME, coinMessage = null) }
        refresh()
    }

    /** Sell the coins of order [orderId], then reload the coin status. */
    fun sellCoins(orderId: Int) {
        // Only one sell at a time.
        if (_ui.value.coinBuying) return
        // coinBuying is the same flag buyCoins sets, so a sell is also refused while a buy is
        // running.
        _ui.update { it.copy(coinBuying = true, coinResult = null, coinMessage = null, coinSuccess = false) }
        viewModelScope.launch {
            val jSell = api.post(
                "coins.php",
                mapOf("action" to "sell", "order_id" to orderId.toString()),
            )
            if (jSell.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            // A failed or empty response clears the busy flag, shows the server error and skips
            // the status reload.
            val pj = jSell.json.takeIf { jSell.success } ?: run {
                _ui.update { it.copy(coinBuying = false, coinMessage = jSell.error, coinSuccess = false) }
                return@launch
            }
            // optString yields "" when the key is absent, so a success without a message shows an
            // empty coinMessage.
            _ui.update { it.copy(coinBuying = false, coinMessage = pj.optString("message"), coinSuccess = true) }

            // reload the coin status
            val symbol = _ui.value.coinStatus?.symbol ?: "SOLVANOR"
            val jStatus = api.get("coins.php?action=status&symbol=$symbol")
            // This reload has no unauthorized branch. Any failure just leaves coinStatus null.
            _ui.update {
                val pStatus: JSONObject? = jStatus.json.takeIf { jStatus.success }
                val st = if (pStatus != null) parseCoinStatus(pStatus) else null
                it.copy(
                    coinStatus = st,
                )
            }
        }
    }

    /** Buy a number of coins of the current coin symbol (SOLVANOR when no status is loaded). */
    fun buyCoins(countText: String) {
        // Whitespace is trimmed before parsing: " 5 " gives 5. "", "abc", "0" and "-3" all fail
        // the next check and never reach the server.
        val count = countText.trim().toIntOrNull()
        if (count == null || count < 1) {
            _ui.update { it.copy(coinMessage = "Enter a number of coins (≥ 1).") }
            return
        }
        // The symbol is taken before the request, so the follow-up status fetch uses the same
        // symbol as the purchase.
        val symbol = _ui.value.coinStatus?.symbol ?: "SOLVANOR"
        // Unlike sellCoins, this path does not first check coinBuying.
        _ui.update { it.copy(coinBuying = true, coinResult = null, coinMessage = null, coinSuccess = false) }
        viewModelScope.launch {
            val buy = api.post("coins.php", mapOf("action" to "buy", "symbol" to symbol, "count" to count.toString()))
            if (buy.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            val j = buy.json
            if (!buy.success || j == null) {
                _ui.update { it.copy(coinBuying = false, coinMessage = buy.error, coinSuccess = false) }; return@launch
            }
            // result.message becomes coinMessage, while the parsed result itself is stored for
            // display in coinResult.
            val result = parseCoinBuy(j)
            _ui.update { it.copy(coinBuying = false, coinResult = result, coinMessage = result.message, coinSuccess = true) }
            // re-fetch status after the purchase
            val s = api.get("coins.php?action=status&symbol=$symbol")
            // A failed status refetch clears coinStatus, so the next buy falls back to the
            // "SOLVANOR" symbol.
            _ui.update { it.copy(coinStatus = if (s.json != null && s.success) parseCoinStatus(s.json) else null) }
        }
    }

    /** Open the dedicated Double-or-Nothing screen and load its live state. */
    fun openDoubleOrNothing() {
        // Resets the previous round's result and message. donStatus is kept until the status
        // response replaces it.
        _ui.update { it.copy(screen = Screen.DOUBLE_OR_NOTHING, loading = true, message = null, donResult = null, donMessage = null, donSuccess = false) }
        viewModelScope.launch {
            val s = api.get("doubleornothing.php?action=status")
            if (s.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            // Parsing is skipped when the request failed or had no body. A null status shows the
            // error with a "status: " prefix.
            val st = if (s.json != null && s.success) parseDoubleStatus(s.json) else null
            _ui.update { it.copy(donStatus = st, loading = false, donMessage = if (st == null) "status: ${s.error}" else null) }
        }
    }

    /**
     * Leaves the game screen and reloads the balance, which rounds played here may have changed.
     */
    fun backFromDoubleOrNothing() {
        _ui.update { it.copy(screen = Screen.HOME, donMessage = null) }
        refresh()
    }

    /** Play Double-or-Nothing for [bet]; ignored while a round is still in flight. */
    fun playDoubleOrNothing(bet: Double) {
        // The donPlaying guard stops a second bet from being posted before the first response
        // arrives.
        if (_ui.value.donPlaying) return
        _ui.update { it.copy(donPlaying = true, donResult = null, donMessage = null, donSuccess = false) }
        viewModelScope.launch {
            // The bet is sent via Double.toString, so a bet of 5.0 goes out as "5.0".
            val play = api.post("doubleornothing.php", mapOf("action" to "play", "bet" to bet.toString()))
            if (play.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            val j = play.json
            if (!play.success || j == null) {
                _ui.update { it.copy(donPlaying = false, donMessage = play.error, donSuccess = false) }; return@launch
            }
            val res = parseDoubleResult(j)
            _ui.update {
                it.copy(
                    donPlaying = false, donResult = res,
                    donMessage = res.message, donSuccess = true,
                )
            }
            // The status is re-read after every successful play. Any failure of this second call
            // sets donStatus to null.
            val s = api.get("doubleornothing.php?action=status")
            _ui.update { it.copy(donStatus = if (s.json != null && s.success) parseDoubleStatus(s.json) else null) }
        }
    }

    /** Open the dedicated jackpot screen and load its status. */
    fun openJackpot() {
        // Clears the last roll and message and shows the loading state while the status request
        // runs.
        _ui.update { it.copy(screen = Screen.JACKPOT, loading = true, message = null, jackpotResult = null, jackpotMessage = null, jackpotSuccess = false) }
        viewModelScope.launch {
            val s = api.get("jackpot.php?action=status")
            if (s.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            // A failed request, or one with no JSON, leaves jackpotStatus null and shows the error
            // with a "status: " prefix.
            val st = if (s.json != null && s.success) parseJackpotStatus(s.json) else null
            _ui.update { it.copy(jackpotStatus = st, loading = false, jackpotMessage = if (st == null) "status: ${s.error}" else null) }
        }
    }

    /**
     * Returns home and reloads the balance, since rolls can change it.
     */
    fun backFromJackpot() {
        _ui.update { it.copy(screen = Screen.HOME, jackpotMessage = null) }
        refresh()
    }

    /**
     * jackpotRolling acts as a single-flight guard: taps during a roll return at once.
     */
    fun rollJackpot() {
        if (_ui.value.jackpotRolling) return
        _ui.update {
            it.copy(
                jackpotRolling = true,
                jackpotResult = null,
                jackpotMessage = null,
                jackpotSuccess = false,
            )
        }
        viewModelScope.launch {
            // The roll sends only the action, with no amount or other parameter.
            val r = api.post("jackpot.php", mapOf("action" to "roll"))
            if (r.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            val j = r.json
            if (!r.success || j == null) {
                _ui.update { it.copy(jackpotRolling = false, jackpotMessage = r.error, jackpotSuccess = false) }
                return@launch
            }
            // The parsed result's message becomes jackpotMessage, and jackpotSuccess lets the UI
            // style it as a success.
            val result = parseJackpotRoll(j)
            _ui.update {
                it.copy(
                    jackpotRolling = false,
                    jackpotResult = result,
                    jackpotMessage = result.message,
                    jackpotSuccess = true,
                )
            }
            // Reload the jackpot status after a roll; a failed reload leaves it empty.
            val s = api.get("jackpot.php?action=status")
            _ui.update {
                it.copy(jackpotStatus = s.json?.takeIf { s.success }?.let { json -> parseJackpotStatus(json) })
            }
        }
    }

    /**
     * Navigation only, with no request. It clears the login screen's message and any earlier
     * registration outcome.
     */
    fun openRegister() {
        _ui.update {
            it.copy(
                screen = Screen.REGISTER,
                message = null,
                registerMessage = null,
                registerSuccess = false,
            )
        }
    }

    /**
     * Returns to LOGIN rather than HOME, because registration happens before sign-in.
     */
    fun backFromRegister() {
        _ui.update {
            it.copy(
                screen = Screen.LOGIN,
                registerMessage = null,
                registerSuccess = false,
            )
        }
    }

    /**
     * ref defaults to 0 and is always sent, as "0" when no referrer was given.
     */
    fun register(email: String, ref: Int = 0) {
        val e = email.trim().lowercase()
        if (e.isBlank() || !e.contains("@")) {
            _ui.update { it.copy(registerMessage = "Enter a valid email address.") }
            return
        }
        _ui.update { it.copy(registering = true, registerMessage = null, registerSuccess = false) }
        viewModelScope.launch {
            // There is no unauthorized branch, so every failure, whatever its cause, lands in
            // registerMessage.
            val r = api.post("register.php", mapOf("email" to e, "ref" to ref.toString()), false)
            val j = r.json
            if (r.success && j != null) {
                // registerSuccess is set true here whatever the parsed message says. The UI can
                // only tell outcomes apart by the request's success.
                val parsed = parseRegisterResult(j)
                _ui.update {
                    it.copy(registering = false, registerMessage = parsed.message, registerSuccess = true)
                }
            } else {
                _ui.update { it.copy(registering = false, registerMessage = r.error, registerSuccess = false) }
            }
        }
    }

    /**
     * Wipes the status and page so no data from an earlier visit shows while the new data loads.
     */
    fun openTradingProfits() {
        _ui.update {
            it.copy(
                screen = Screen.TRADING_PROFITS,
                message = null,
                tpStatus = null,
                tpPage = null,
                tpMessage = null,
            )
        }
        viewModelScope.launch {
            // The status load finishes before the page request starts. If it expires the session,
            // the page request is still launched.
            loadTradingProfitsStatus()
            loadTradingProfitsPage(0)
        }
    }

    fun backFromTradingProfits() {
        _ui.update { it.copy(screen = Screen.HOME, tpMessage = null) }
        refresh()
    }

    /**
     * Suspends, rather than launching its own coroutine, so openTradingProfits can order it before
     * the page load.
     */
    private suspend fun loadTradingProfitsStatus() {
        val r = api.get("trading_profits.php?action=status")
        if (r.unauthorized) { expireSession("Session expired. Please sign in again."); return }
        // A failed request leaves the status empty.
        _ui.update {
            it.copy(tpStatus = r.json?.takeIf { r.success }?.let { json -> parseTradingProfitsStatus(json) })
        }
    }

    // ── Navigation intents ──────────────────────────────────────────────────────
    fun loadTradingProfitsPage(start: Int) {
        _ui.update { it.copy(tpLoading = true, tpMessage = null) }
        viewModelScope.launch {
            val r = api.get("trading_profits.php?action=list&start=$start&per=15")
            if (r.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            val j = r.json
            if (r.success && j != null) {
                // tpLoading is cleared on both branches. On failure the previous tpPage stays and
                // tpMessage carries the error.
                _ui.update { it.copy(tpLoading = false, tpPage = parseTradingProfitsPage(j)) }
            } else {
                _ui.update { it.copy(tpLoading = false, tpMessage = r.error) }
            }
        }
    }

    /**
     * Clears the previous status and outcome and shows loading until the status response arrives.
     */
    fun openWithdraw() {
        _ui.update {
            it.copy(screen = Screen.WITHDRAW, loading = true, message = null, withdrawStatus = null,
                withdrawMessage = null, withdrawSuccess = false)
        }
        viewModelScope.launch {
            val r = api.get("withdraw.php?action=status")
            if (r.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            val j = r.json
            val ws = if (j != null && r.success) parseWithdrawStatus(j) else null
            // first enabled chain, falling back to BNB
            val c = ws?.chains?.firstOrNull { it.enabled }?.symbol ?: "BNB"
            // Example: chains BTC (disabled) and ETH (enabled) pick ETH and its default address.
            // With no enabled chain, or no status at all, the chain is "BNB" and the address is
            // that entry's default, or "" if there is none.
            val addr = ws?.chains?.firstOrNull { it.symbol == c }?.defaultAddress ?: ""
            _ui.update {
                it.copy(loading = false, withdrawStatus = ws, withdrawChain = c, withdrawAddress = addr,
                    withdrawMessage = if (ws == null) "status: ${r.error}" else null)
            }
        }
    }

    fun backFromWithdraw() {
        _ui.update { it.copy(screen = Screen.HOME, withdrawMessage = null) }
        refresh()
    }
    /**
     * Selecting a chain prefills its default address. When the chain has none, the address the
     * user already typed is kept.
     */
    fun setWithdrawChain(chain: String) {
        val def = _ui.value.withdrawStatus?.chains?.firstOrNull { it.symbol == chain }?.defaultAddress
        _ui.update {
            it.copy(withdrawChain = chain, withdrawAddress = def ?: it.withdrawAddress,
                withdrawMessage = null, withdrawSuccess = false)
        }
    }
    /**
     * Stores the address as typed. submitWithdraw only checks that it is not blank.
     */
    fun setWithdrawAddress(addr: String) = _ui.update { it.copy(withdrawAddress = addr) }

    // API expects {action:'withdraw', chain, address, amount}.
    fun submitWithdraw(amountText: String) {
        // A decimal comma is accepted: "1,5" becomes "1.5". The normalized string, not the parsed
        // Double, is what gets sent.
        val amount = amountText.trim().replace(',', '.')
        val amt = amount.toDoubleOrNull()
        if (amt == null || amt <= 0) { _ui.update { it.copy(withdrawMessage = "Enter a valid amount.") }; return }
        // The snapshot is taken before launching, so the request uses the chain and address shown
        // at the moment of the tap.
        val s = _ui.value
        if (s.withdrawAddress.isBlank()) { _ui.update { it.copy(withdrawMessage = "Wallet address is required.") }; return }
        _ui.update { it.copy(withdrawing = true, withdrawMessage = null, withdrawSuccess = false) }
        viewModelScope.launch {
            val r = api.post("withdraw.php", mapOf(
                "action" to "withdraw", "chain" to s.withdrawChain,
                "address" to s.withdrawAddress, "amount" to amount,
            ))
            if (r.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            val j = r.json
            if (!r.success || j == null) {
                _ui.update { it.copy(withdrawing = false, withdrawMessage = r.error, withdrawSuccess = false) }
                return@launch
            }
            // Only res.message is used. withdrawSuccess lets the UI tell this message apart from
            // an error.
            val res = parseWithdrawResult(j)
            _ui.update { it.copy(withdrawing = false, withdrawMessage = res.message, withdrawSuccess = true) }
            // refresh status after a successful withdrawal
            val sr = api.get("withdraw.php?action=status")
            val sj = sr.json
            // A failed refresh sets withdrawStatus to null but leaves withdrawChain and
            // withdrawAddress as they were.
            val ws = if (sj != null && sr.success) parseWithdrawStatus(sj) else null
            _ui.update { it.copy(withdrawStatus = ws) }
        }
    }

    /**
     * Resets the last roll's result and message and shows loading while the status request runs.
     */
    fun openLucky() {
        _ui.update { it.copy(screen = Screen.LUCKY, loading = true, message = null,
            luckyResult = null, luckyMessage = null, luckySuccess = false) }
        viewModelScope.launch {
            val st = api.get("lucky.php?action=status")
            if (st.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            // The status is parsed only when the call succeeded with a JSON body. A null status
            // shows the error with a "status: " prefix.
            val status = st.json?.takeIf { st.success }?.let { parseLuckyStatus(it) }
            _ui.update { it.copy(loading = false, luckyStatus = status,
                luckyMessage = if (status == null) "status: ${st.error}" else null) }
        }
    }

    /**
     * Returns home and reloads the balance through loadMe.
     */
    fun backFromLucky() {
        _ui.update { it.copy(screen = Screen.HOME, luckyMessage = null) }
        refresh()
    }

    /**
     * luckyRolling blocks a second roll until the current one has finished.
     */
    fun rollLucky() {
        if (_ui.value.luckyRolling) return
        _ui.update { it.copy(luckyRolling = true, luckyResult = null, luckyMessage = null, luckySuccess = false) }
        viewModelScope.launch {
            val r = api.post("lucky.php", mapOf("action" to "roll"))
            if (r.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            val j = r.json
            if (!r.success || j == null) {
                _ui.update { it.copy(luckyRolling = false, luckyMessage = r.error, luckySuccess = false) }
                return@launch
            }
            // The parsed roll's message is shown as a success. The full result goes to luckyResult
            // for display.
            val result = parseLuckyRoll(j)
            _ui.update { it.copy(luckyRolling = false, luckyResult = result,
                luckyMessage = result.message, luckySuccess = true) }
            // Re-fetch the status after the roll.
            val st = api.get("lucky.php?action=status")
            _ui.update { it.copy(luckyStatus = st.json?.takeIf { st.success }?.let { s -> parseLuckyStatus(s) }) }
        }
    }

    /**
     * No busy flag guards this, so repeated taps each post their own buy_roll request.
     */
    fun buyExtraRoll() {
        _ui.update { it.copy(luckyMessage = null, luckySuccess = false) }
        viewModelScope.launch {
            val r = api.post("lucky.php", mapOf("action" to "buy_roll"))
            if (r.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            val j = r.json
            if (!r.success || j == null) {
                _ui.update { it.copy(luckyMessage = r.error, luckySuccess = false) }
                return@launch
            }
            // The success text is fixed here. The response body is checked for presence only and
            // not read.
            _ui.update { it.copy(luckyMessage = "Extra roll purchased!", luckySuccess = true) }
            val st = api.get("lucky.php?action=status")
            _ui.update { it.copy(luckyStatus = st.json?.takeIf { st.success }?.let { s -> parseLuckyStatus(s) }) }
        }
    }

    // ── Wheel ──────────────────────────────────────────────────────────

    /**
     * Opens the wheel screen and loads its status, then its history.
     */

    fun openWheel() {
        // Clears the previous spin's result and message and sets loading for the two requests
        // below.
        _ui.update { it.copy(
            screen = Screen.WHEEL,
            loading = true,
            message = null,
            wheelResult = null,
            wheelMessage = null,
            wheelSuccess = false,
        ) }
        viewModelScope.launch {
            // Both requests run one after the other before any check, so the history call is made
            // even when the status call comes back unauthorized.
            val st = api.get("wheel.php?action=status")
            val hs = api.get("wheel.php?action=history")
            // 401 means the session is genuinely dead — bounce to login.
            if (st.unauthorized) {
                expireSession("Session expired. Please sign in again.")
                return@launch
            }
            val status = st.json?.takeIf { st.success }?.let { parseWheelStatus(it) }
            // On this first load a failed history request gives an empty list, unlike spinWheel,
            // which keeps the old list.
            val history = hs.json?.takeIf { hs.success }?.let { parseWheelHistory(it) } ?: emptyList()
            _ui.update { it.copy(
                loading = false,
                wheelStatus = status,
                wheelHistory = history,
            ) }
        }
    }

    /**
     * Returns home and reloads the balance.
     */
    fun backFromWheel() {
        _ui.update { it.copy(
            screen = Screen.HOME,
            wheelMessage = null,
        ) }
        refresh()
    }

    /**
     * wheelSpinning prevents overlapping spins.
     */
    fun spinWheel() {
        if (_ui.value.wheelSpinning) return
        _ui.update { it.copy(wheelSpinning = true, wheelResult = null, wheelMessage = null, wheelSuccess = false) }
        viewModelScope.launch {
            val r = api.post("wheel.php", mapOf("action" to "spin"))
            // expireSession returns Unit, so its call can serve as the return@launch value.
            if (r.unauthorized) return@launch expireSession("Session expired. Please sign in again.")
            val d = r.json
            if (!r.success || d == null) { _ui.update { it.copy(wheelSpinning = false, wheelMessage = r.error, wheelSuccess = false) }; return@launch }
            val res = parseWheelSpin(d)
            _ui.update { it.copy(wheelSpinning = false, wheelResult = res, wheelMessage = res.message, wheelSuccess = true) }
            // Status and history are re-read one after the other after a successful spin. A failed
            // status read leaves wheelStatus null.
            val s = api.get("wheel.php?action=status"); val h = api.get("wheel.php?action=history")
            // Keep the previous history when the history request fails
            _ui.update { st -> st.copy(wheelStatus = s.json?.takeIf { s.success }?.let { parseWheelStatus(it) }, wheelHistory = h.json?.takeIf { h.success }?.let { parseWheelHistory(it) } ?: st.wheelHistory) }
        }
    }

    /**
     * Like buyExtraRoll, there is no busy guard, and the success text does not come from the
     * response.
     */
    fun buyExtraSpin() {
        _ui.update { it.copy(wheelMessage = null, wheelSuccess = false) }
        viewModelScope.launch {
            val r = api.post("wheel.php", mapOf("action" to "buy_spin"))
            if (r.unauthorized) return@launch expireSession("Session expired. Please sign in again.")
            val d = r.json
            if (!r.success || d == null) { _ui.update { it.copy(wheelMessage = r.error, wheelSuccess = false) }; return@launch }
            _ui.update { it.copy(wheelMessage = "Extra spin purchased!", wheelSuccess = true) }
            val s = api.get("wheel.php?action=status")
            _ui.update { it.copy(wheelStatus = s.json?.takeIf { s.success }?.let { parseWheelStatus(it) }) }
        }
    }

    /**
     * Only the asset list is loaded. The selected swapFrom and swapTo from a previous visit stay
     * as they were.
     */
    fun openSwap() {
        _ui.update { it.copy(screen = Screen.SWAP, loading = true, message = null, swapMessage = null, swapSuccess = false) }
        viewModelScope.launch { loadAssets() }
    }

    /**
     * Returns home and reloads the balance, which swaps may have changed.
     */
    fun backFromSwap() { _ui.update { it.copy(screen = Screen.HOME, swapMessage = null) }; refresh() }

    /**
     * Shared by openSwap and performSwap. A failure writes to the general message rather than
     * swapMessage and keeps the current asset list.
     */
    private suspend fun loadAssets() {
        val r = api.get("swap.php")
        if (r.unauthorized) return expireSession("Session expired. Please sign in again.")
        val d = r.json
        if (r.success && d != null) {
            val arr = d.optJSONArray("assets")
            val list = mutableListOf<Asset>()
            // Entries that are not JSON objects are skipped by the continue, so a malformed
            // element does not abort the whole list.
            if (arr != null) for (i in 0 until arr.length()) list.add(Asset.fromJson(arr.optJSONObject(i) ?: continue))
            _ui.update { it.copy(loading = false, assets = list) }
        } else _ui.update { it.copy(loading = false, message = r.error) }
    }

    /**
     * Each selection clears the last swap outcome. Nothing here prevents picking the same symbol
     * on both sides.
     */
    fun setSwapFrom(sym: String) { _ui.update { it.copy(swapFrom = sym, swapMessage = null, swapSuccess = false) } }
    fun setSwapTo(sym: String) { _ui.update { it.copy(swapTo = sym, swapMessage = null, swapSuccess = false) } }

    /**
     * Does nothing unless login has stored a challengeId.
     */
    fun verifyCode(code: String) {
        val challengeId = _ui.value.challengeId ?: return
        _ui.update { it.copy(loading = true, message = null, info = null) }
        viewModelScope.launch {
            // The device fields are appended with map +, so if a key appears in both maps the
            // device field's value wins.
            val response = api.post(
                "verify_2fa.php",
                mapOf("challenge_id" to challengeId, "code" to code.trim()) + device.fields(),
                auth = false
            )
            if (response.success) {
                // A missing token becomes "", which completeSignIn rejects with "Unexpected server
                // response.".
                val newToken = response.json?.optString("token").orEmpty()
                completeSignIn(newToken, _ui.value.email)
            } else if (response.restart) {
                // The server asks for a fresh sign-in.
                backToSignIn(response.error)
            } else {
                // Any other failure keeps the challenge, so the user can retry the code or request
                // a new one.
                _ui.update { it.copy(loading = false, message = response.error) }
            }
        }
    }

    /**
     * Uses the same challengeId as verifyCode. On success only the info line changes.
     */
    fun resendCode() {
        val challengeId = _ui.value.challengeId ?: return
        _ui.update { it.copy(loading = true, message = null, info = null) }
        viewModelScope.launch {
            val response = api.post(
                "resend_2fa.php",
                mapOf("challenge_id" to challengeId) + device.fields(),
                auth = false
            )
            if (response.success) {
                _ui.update { it.copy(loading = false, info = "A new code was sent to your email.") }
            } else if (response.restart) {
                backToSignIn(response.error)
            } else {
                _ui.update { it.copy(loading = false, message = response.error) }
            }
        }
    }

    /**
     * Abandons the code step, discarding the challenge and the entered email.
     */
    fun cancelTwoFactor() = backToSignIn(null)

    /**
     * The order matters: token is set before loadMe, so the me.php request is sent with the new
     * token, and it is saved so a relaunch starts signed in.
     */
    private suspend fun completeSignIn(newToken: String, email: String) {
        if (newToken.isEmpty()) {
            _ui.update { it.copy(loading = false, message = "Unexpected server response.") }
            return
        }
        token = newToken
        store.saveToken(newToken)
        // loading stays true here. loadMe clears it once the profile response arrives.
        _ui.update {
            it.copy(
                loading = true, message = null, info = null, email = email, screen = Screen.HOME,
                challengeId = null, emailHint = null
            )
        }
        loadMe()
    }

    /**
     * Used when the server asks for a restart or the user cancels. Unlike expireSession, it leaves
     * token and storage untouched.
     */
    private fun backToSignIn(message: String?) {
        // Replaces the whole state, dropping challengeId, email and any info.
        _ui.value = UiState(screen = Screen.LOGIN, message = message)
    }

    private suspend fun loadMe() {
        // Posts with no form fields. It runs after sign-in, at startup with a stored token, and on
        // every refresh().
        val response = api.post("me.php")
        when {
            response.unauthorized -> expireSession("Session expired. Please sign in again.")
            // The email falls back to the current one when the response omits it. balance becomes
            // "" when usd_balance is absent and null only when there is no JSON.
            response.success -> _ui.update {
                it.copy(
                    loading = false,
                    message = null,
                    email = response.json?.optString("email").orEmpty().ifEmpty { it.email },
                    balance = response.json?.optString("usd_balance")
                )
            }
            else -> _ui.update { it.copy(loading = false, message = response.error) }
        }
    }

    /**
     * Used by every back-to-home action to update email and balance.
     */
    fun refresh() {
        _ui.update { it.copy(loading = true, message = null) }
        viewModelScope.launch { loadMe() }
    }

    /**
     * expireSession runs only after the logout request returns, so that request still carries the
     * token.
     */
    fun logout() {
        viewModelScope.launch {
            if (token != null) api.post("logout.php")   // result ignored; the local session ends either way
            expireSession(null)
        }
    }

    /**
     * Replaces the whole UiState, discarding every feature's data along with the token and its
     * stored copy.
     */
    internal fun expireSession(message: String?) {
        token = null
        store.clear()
        _ui.value = UiState(screen = Screen.LOGIN, message = message)
    }

    // MARK: Screen navigation

    fun openDeposit() = _ui.update {
        // The previously selected chain is kept. Only the old intent and message are cleared.
        it.copy(
            screen = Screen.DEPOSIT, message = null, intent = null,
        )
    }
    /**
     * Leaves the deposit screen, drops any open intent and reloads the balance.
     */
    fun back() {
        _ui.update { it.copy(screen = Screen.HOME, message = null, intent = null) }
        refresh()
    }

    /**
     * reserve and verify read the chain from state, so this choice decides where both later
     * requests go.
     */
    fun selectChain(chain: String) {
        _ui.update {
            // The intent belongs to the previous chain, so it is cleared.
            it.copy(
                message = null, chain = chain, intent = null,
            )
        }
    }

    /* ---------- deposits ---------- */

    fun reserve(amountText: String) {
        // A comma is read as a decimal point: "0,5" passes, "0,0005" is below 0.001, and "1000.01"
        // exceeds 1000. Both ends of the range are inclusive.
        val amount = amountText.trim().replace(',', '.')
        val numeric = amount.toDoubleOrNull()
        if (numeric == null || numeric < 0.001 || numeric > 1000) {
            _ui.update { it.copy(message = "Enter an amount between 0.001 and 1000.") }
            return
        }
        // The chain is captured now, so changing it while the request runs does not change what is
        // stored in the intent.
        val chain = _ui.value.chain
        // Clears any earlier verification outcome, because a new intent starts a new deposit.
        _ui.update {
            it.copy(
                loading = true,
                message = null,
                intent = null,
                verifyMessage = null,
                verifySuccess = false,
            )
        }
        viewModelScope.launch {
            val result = api.post("deposit_intent.php", mapOf("chain" to chain, "amount" to amount))
            val data = result.json
            when {
                result.unauthorized -> expireSession("Session expired. Please sign in again.")
                result.success && data != null -> _ui.update {
                    it.copy(
                        loading = false,
                        intent = DepositIntent(
                            chain = chain,
                            address = data.optString("address"),
                            amount = data.optString("amount"),
                            expiresAt = data.optString("expires_at"),
                            paymentUri = data.optString("payment_uri"),
                        )
                    )
                }
                else -> _ui.update { it.copy(loading = false, message = result.error) }
            }
        }
    }

    /**
     * The chain is read at tap time and used unchanged for all attempts.
     */
    fun verify(hashText: String) {
        val hash = hashText.trim()
        val chain = _ui.value.chain
        if (hash.isEmpty()) {
            _ui.update { it.copy(verifyMessage = "Paste your transaction hash first.", verifySuccess = false) }
            return
        }
        _ui.update { it.copy(verifying = true, verifyMessage = null, verifySuccess = false) }
        viewModelScope.launch {
            repeat(41) { attempt -> // first check plus up to 40 retries with 5-second spacing: about 3 minutes.
                val result = api.post("deposit_verify.php", mapOf("chain" to chain, "tx_hash" to hash))
                if (result.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
                // On success the balance comes from the response, falling back to the old one only
                // when there is no JSON. The intent is cleared because the deposit is complete.
                if (result.success) {
                    val data = result.json
                    _ui.update {
                        it.copy(
                            balance = data?.optString("new_balance") ?: it.balance,
                            intent = null,
                            verifying = false,
                            verifyMessage = "Deposit credited: +${data?.optString("credited_usd")} USD (${data?.optString("amount")} $chain).",
                            verifySuccess = true,
                        )
                    }
                    return@launch
                }
                val retryable = result.pending || result.httpCode == 0 // verifier server busy or unreachable
                // On attempt 40, the 41st call, a retryable error still ends the loop with
                // verifying cleared. Any non-retryable error stops at once.
                if (retryable && attempt < 40) {
                    // The interim error stays visible while waiting, so the user can see why the
                    // check is being repeated.
                    _ui.update { it.copy(verifyMessage = result.error) }
                    delay(5_000)
                } else {
                    _ui.update { it.copy(verifying = false, verifyMessage = result.error, verifySuccess = false) }
                    return@launch
                }
            }
        }
    }

    /**
     * Validation matches register. The email is stored in state before the request, so
     * completeSignIn can later save it.
     */
    fun login(email: String, password: String) {
        val e = email.trim().lowercase()
        if (e.isBlank() || !e.contains("@")) {
            _ui.update { it.copy(message = "Enter a valid email address.") }
            return
        }
        if (password.isEmpty()) {
            _ui.update { it.copy(message = "Enter your password.") }
            return
        }
        _ui.update { it.copy(loading = true, message = null, info = null, email = e) }
        viewModelScope.launch {
            // There is no unauthorized branch: a rejected password is reported through
            // response.error like any other failure.
            val response = api.post("login.php", mapOf("email" to e, "password" to password) + device.fields(), auth = false)
            val j = response.json
            if (response.success && j != null) {
                _ui.update {
                    // optString gives "" when challenge_id is missing, which is not null, so
                    // verifyCode and resendCode would still proceed with it.
                    it.copy(loading = false, screen = Screen.TWO_FACTOR,
                        challengeId = j.optString("challenge_id"), emailHint = j.optString("masked_email"))
                }
            } else {
                _ui.update { it.copy(loading = false, message = response.error) }
            }
        }
    }

    /**
     * Opens the profile screen and clears the last save outcome before fetching.
     */
    fun loadProfile() {
        _ui.update { it.copy(screen = Screen.PROFILE, loading = true, message = null, profileMessage = null, profileSuccess = false) }
        viewModelScope.launch {
            val r = api.get("profile.php")
            if (r.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            val j = r.json
            if (r.success && j != null) {
                _ui.update {
                    // Accepts the profile either nested under "profile" or at the root. A missing
                    // referrals key reads as 0.
                    it.copy(loading = false, profile = Profile.fromJson(j.optJSONObject("profile") ?: j),
                        profileReferrals = j.optInt("referrals"))
                }
            } else {
                _ui.update { it.copy(loading = false, profileMessage = r.error) }
            }
        }
    }

    /**
     * Returns home and reloads the balance.
     */
    fun backFromProfile() {
        _ui.update { it.copy(screen = Screen.HOME, profileMessage = null) }
        refresh()
    }

    /**
     * Sets profileSaving and clears the message, then hands off to performSaveProfile. This method
     * itself never clears profileSaving.
     */
    fun saveProfile(profile: Profile, password: String, password2: String) {
        _ui.update { it.copy(profileSaving = true, profileMessage = null) }
        viewModelScope.launch { performSaveProfile(profile, password, password2) }
    }

    /**
     * The amount is normalized like the withdraw and deposit amounts, and the string is sent as
     * typed after that.
     */
    fun performSwap(amountText: String) {
        val amount = amountText.trim().replace(',', '.')
        val amt = amount.toDoubleOrNull()
        if (amt == null || amt <= 0) { _ui.update { it.copy(swapMessage = "Enter a valid amount.", swapSuccess = false) }; return }
        // Takes the from and to symbols at tap time.
        val s = _ui.value
        _ui.update { it.copy(swapping = true, swapMessage = null, swapSuccess = false) }
        viewModelScope.launch {
            val r = api.post("swap.php", mapOf("action" to "swap", "from" to s.swapFrom, "to" to s.swapTo, "amount" to amount))
            if (r.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            val j = r.json
            if (!r.success || j == null) {
                _ui.update { it.copy(swapping = false, swapMessage = r.error, swapSuccess = false) }
                return@launch
            }
            // Missing numbers default to 0.0, but only message goes into the state.
            val res = SwapResult(
                from = j.optString("from"), to = j.optString("to"),
                amount = j.optDouble("amount", 0.0), received = j.optDouble("received", 0.0),
                amountUsd = j.optDouble("amount_usd", 0.0),
                newFromBalance = j.optDouble("new_from_balance", 0.0),
                newToBalance = j.optDouble("new_to_balance", 0.0),
                message = j.optString("message"),
            )
            _ui.update { it.copy(swapping = false, swapMessage = res.message, swapSuccess = true) }
            // Reloads the assets so balances reflect the swap. A failure here sets the general
            // message, not swapMessage.
            loadAssets()
        }
    }
}
