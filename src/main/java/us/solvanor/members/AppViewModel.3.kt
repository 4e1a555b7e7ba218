package us.solvanor.members

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(app: Application) : AndroidViewModel(app) {
    private val api = ApiClient(app)
    private val _ui = MutableStateFlow(UiState())

    fun backFromJackpot() {
        // The jackpot message is dropped so it is not shown again on the next visit.
        _ui.update { it.copy(screen = Screen.HOME, jackpotMessage = null) }
        refresh()
    }

    fun rollJackpot() {
        // Blocks a second roll while one is in flight. The flag is set synchronously below, before
        // the coroutine starts, so a quick double tap also returns here.
        if (_ui.value.jackpotRolling) return
        _ui.update {
            it.copy(
                jackpotRolling = true,
                jackpotLastRoll = null,
                jackpotMessage = null,
                jackpotSuccess = false,
            )
        }
        viewModelScope.launch {
            val r = api.post("jackpot.php", mapOf("action" to "roll"))
            // A session failure ends the roll here, before the result or status are touched.
            if (r.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            val j = r.json
            if (!r.success || j == null) {
                _ui.update { it.copy(jackpotRolling = false, jackpotMessage = r.error, jackpotSuccess = false) }
                return@launch
            }
            val result = parseJackpotRoll(j)
            _ui.update {
                it.copy(
                    jackpotRolling = false,
                    jackpotLastRoll = result,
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

    fun openRegister() {
        _ui.update {
            it.copy(
                screen = Screen.REGISTER,
                error = null,
                registerMessage = null,
                registerSuccess = false,
            )
        }
    }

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
     * With no referral given, "0" is sent as ref.
     */
    fun register(email: String, ref: Int = 0) {
        val e = email.trim().lowercase()
        if (e.isBlank() || !e.contains("@")) {
            _ui.update { it.copy(registerMessage = "Enter a valid email address.") }
            return
        }
        _ui.update { it.copy(registerLoading = true, registerMessage = null, registerSuccess = false) }
        viewModelScope.launch {
            val r = api.post("register.php", mapOf("email" to e, "ref" to ref.toString()), false)
            val j = r.json
            if (r.success && j != null) {
                val parsed = parseRegisterResult(j)
                _ui.update {
                    it.copy(registerLoading = false, registerMessage = parsed.message, registerSuccess = true)
                }
            } else {
                _ui.update { it.copy(registerLoading = false, registerMessage = r.error, registerSuccess = false) }
            }
        }
    }

    fun openTradingProfits() {
        _ui.update {
            // Old status, page and error are cleared first so data from an earlier visit never
            // shows while the new loads run.
            it.copy(
                screen = Screen.TRADING_PROFITS,
                error = null,
                tradingProfitsStatus = null,
                tradingProfitsPage = null,
                tradingProfitsError = null,
            )
        }
        viewModelScope.launch {
            // Both loads run in order in one coroutine, so the page request starts only after the
            // status request has finished.
            loadTradingProfitsStatus()
            loadTradingProfitsPage(0)
        }
    }

    fun backFromTradingProfits() {
        _ui.update { it.copy(screen = Screen.HOME, tradingProfitsError = null) }
        refresh()
    }

    private suspend fun loadTradingProfitsStatus() {
        val r = api.get("trading_profits.php?action=status")
        if (r.unauthorized) { expireSession("Session expired. Please sign in again."); return }
        // A failed request leaves the status empty.
        _ui.update {
            it.copy(tradingProfitsStatus = r.json?.takeIf { r.success }?.let { json -> parseTradingProfitsStatus(json) })
        }
    }
}
