package us.solvanor.members

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val api = ApiClient(application)

    private val _ui = MutableStateFlow(UiState())
    val ui: StateFlow<UiState> = _ui

    /** Buy a number of coins of the current coin symbol (SOLVANOR when no status is loaded). */
    fun buyCoins(countText: String) {
        // Surrounding spaces are accepted (" 5 " gives 5); non-numeric text or values beyond Int
        // range give null, and 0 or negatives are rejected below.
        val count = countText.trim().toIntOrNull()
        if (count == null || count < 1) {
            _ui.update { it.copy(coinMessage = "Enter a number of coins (≥ 1).") }
            return
        }
        // The symbol is read once before launching, so the purchase and the status refetch use the
        // same symbol.
        val symbol = _ui.value.coinStatus?.symbol ?: "SOLVANOR"
        // Earlier results are cleared so a stale outcome never shows beside a new request.
        _ui.update { it.copy(coinBusy = true, coinResult = null, coinMessage = null, coinSuccess = false) }
        viewModelScope.launch {
            val buy = api.post("coins.php", mapOf("action" to "buy", "symbol" to symbol, "count" to count.toString()))
            if (buy.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            val j = buy.json
            if (!buy.success || j == null) {
                _ui.update { it.copy(coinBusy = false, coinMessage = buy.error, coinSuccess = false) }; return@launch
            }
            val result = parseCoinBuy(j)
            _ui.update { it.copy(coinBusy = false, coinResult = result, coinMessage = result.message, coinSuccess = true) }
            // re-fetch status after the purchase
            val s = api.get("coins.php?action=status&symbol=$symbol")
            // A failed status refetch clears coinStatus, so the next buy falls back to the
            // "SOLVANOR" symbol.
            _ui.update { it.copy(coinStatus = if (s.json != null && s.success) parseCoinStatus(s.json) else null) }
        }
    }

    /** Open the dedicated Double-or-Nothing screen and load its live state. */
    fun openDoubleOrNothing() {
        _ui.update { it.copy(screen = Screen.DOUBLE_OR_NOTHING, loading = true, error = null, donResult = null, donMessage = null, donSuccess = false) }
        viewModelScope.launch {
            val s = api.get("doubleornothing.php?action=status")
            if (s.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            val st = if (s.json != null && s.success) parseDoubleStatus(s.json) else null
            // With no parsed status, the request error is shown prefixed with "status: ".
            _ui.update { it.copy(donStatus = st, loading = false, donMessage = if (st == null) "status: ${s.error}" else null) }
        }
    }

    fun backFromDoubleOrNothing() {
        _ui.update { it.copy(screen = Screen.HOME, donMessage = null) }
        refresh()
    }

    /** Play Double-or-Nothing for [bet]; ignored while a round is still in flight. */
    fun playDoubleOrNothing(bet: Double) {
        // The flag is set on the next line and cleared on every path except session expiry, so a
        // second tap while a play request is pending does nothing.
        if (_ui.value.donPlaying) return
        _ui.update { it.copy(donPlaying = true, donResult = null, donMessage = null, donSuccess = false) }
        viewModelScope.launch {
            // A Double is sent in Kotlin's text form, so a bet of 5 is sent as "5.0".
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
            val s = api.get("doubleornothing.php?action=status")
            // The result is already shown before this refetch, and a failed refetch clears
            // donStatus.
            _ui.update { it.copy(donStatus = if (s.json != null && s.success) parseDoubleStatus(s.json) else null) }
        }
    }

    /** Open the dedicated jackpot screen and load its status. */
    fun openJackpot() {
        _ui.update { it.copy(screen = Screen.JACKPOT, loading = true, error = null, jackpotResult = null, jackpotMessage = null, jackpotSuccess = false) }
        viewModelScope.launch {
            val s = api.get("jackpot.php?action=status")
            if (s.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            val st = if (s.json != null && s.success) parseJackpotStatus(s.json) else null
            _ui.update { it.copy(jackpotStatus = st, loading = false, jackpotMessage = if (st == null) "status: ${s.error}" else null) }
        }
    }

}
