package us.solvanor.members

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

class AppViewModel(app: Application) : AndroidViewModel(app) {
    private val store = SecureStore(app)
    private val device = DeviceInfo(app)
    private var token: String? = store.loadToken()
    /**
     * The lambda reads the token property on each request, so a later change to the token applies
     * to requests made after it.
     */
    private val api = ApiClient(tokenProvider = { token }, userAgent = device.userAgent)
    /**
     * Loading starts true with a stored token because init immediately launches loadMe.
     */
    private val _ui = MutableStateFlow(UiState(screen = if (token != null) Screen.HOME else Screen.LOGIN, loading = token != null))
    val ui: StateFlow<UiState> = _ui

    init {
        if (token != null) viewModelScope.launch { loadMe() }
    }

    /** Open the coins screen and load the status of [symbol]. */
    fun openCoins(symbol: String = "SOLVANOR") {
        _ui.update {
            it.copy(
                screen = Screen.COINS,
                loading = true,
                error = null,
                coinNotice = null,
                coinMessage = null,
                coinMessageOk = false,
            )
        }
        viewModelScope.launch {
            val jStatus = api.get("coins.php?action=status&symbol=$symbol")
            if (jStatus.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            // The body is parsed only on success; otherwise coinStatus stays null and the error is
            // shown as coinMessage.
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
        _ui.update { it.copy(screen = Screen.HOME, coinMessage = null) }
        refresh()
    }

    /** Sell the coins of order [orderId], then reload the coin status. */
    fun sellCoins(orderId: Int) {
        // Only one sell at a time.
        if (_ui.value.coinBuying) return
        // coinBuying is set before the coroutine starts, so a second tap returns at the guard
        // above.
        _ui.update { it.copy(coinBuying = true, coinNotice = null, coinMessage = null, coinMessageOk = false) }
        viewModelScope.launch {
            val jSell = api.post(
                "coins.php",
                mapOf("action" to "sell", "order_id" to orderId.toString()),
            )
            if (jSell.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            val pj = jSell.json.takeIf { jSell.success } ?: run {
                _ui.update { it.copy(coinBuying = false, coinMessage = jSell.error, coinMessageOk = false) }
                return@launch
            }
            // coinBuying is cleared before the status reload, so another sell can start while the
            // reload is in flight.
            _ui.update { it.copy(coinBuying = false, coinMessage = pj.optString("message"), coinMessageOk = true) }

            // reload the coin status
            val symbol = _ui.value.coinStatus?.symbol ?: "SOLVANOR"
            val jUnits = api.get("coins.php?action=status&symbol=$symbol")
            // A failed reload sets coinStatus to null rather than keeping the previous status.
            _ui.update {
                val pUnits: JSONObject? = jUnits.json.takeIf { jUnits.success }
                val st = if (pUnits != null) parseCoinStatus(pUnits) else null
                it.copy(
                    coinStatus = st,
                )
            }
        }
    }

}
