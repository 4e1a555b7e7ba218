package us.solvanor.members

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val tokenStore = TokenStore(application)
    val api = ApiClient(tokenStore)
    private val _ui = MutableStateFlow(UiState())

    fun openLucky() {
        // Clears the previous roll's result and message so stale outcomes never show while status
        // loads.
        _ui.update { it.copy(screen = Screen.LUCKY, isLoading = true, error = null,
            luckyResult = null, luckyMessage = null, luckySuccess = false) }
        viewModelScope.launch {
            val st = api.get("lucky.php?action=status")
            if (st.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            // Status is parsed only when the call succeeded and returned JSON; otherwise it is
            // null and the message shows the request error.
            val status = st.json?.takeIf { st.success }?.let { parseLuckyStatus(it) }
            _ui.update { it.copy(isLoading = false, luckyStatus = status,
                luckyMessage = if (status == null) "status: ${st.error}" else null) }
        }
    }

    fun backFromLucky() {
        _ui.update { it.copy(screen = Screen.HOME, luckyMessage = null) }
        refresh()
    }

    fun rollLucky() {
        // Drops a second tap while a roll is in flight; the flag is set before the request starts
        // and cleared when the roll reply arrives.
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
            val result = parseLuckyRoll(j)
            _ui.update { it.copy(luckyRolling = false, luckyResult = result,
                luckyMessage = result.message, luckySuccess = true) }
            // Re-fetch the status after the roll.
            val st = api.get("lucky.php?action=status")
            // A failed status reply here sets luckyStatus to null rather than keeping the earlier
            // value, but the roll result and message stay.
            _ui.update { it.copy(luckyStatus = st.json?.takeIf { st.success }?.let { s -> parseLuckyStatus(s) }) }
        }
    }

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
            // The confirmation appears before the status refresh, which runs afterwards.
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
        _ui.update { it.copy(
            screen = Screen.WHEEL,
            isLoading = true,
            error = null,
            wheelResult = null,
            wheelMessage = null,
            wheelSuccess = false,
        ) }
        viewModelScope.launch {
            val st = api.get("wheel.php?action=status")
            // Both requests run one after the other before the 401 check, so history is fetched
            // even when status is unauthorized.
            val hs = api.get("wheel.php?action=history")
            // 401 means the session is genuinely dead — bounce to login.
            if (st.unauthorized) {
                expireSession("Session expired. Please sign in again.")
                return@launch
            }
            val status = st.json?.takeIf { st.success }?.let { parseWheelStatus(it) }
            // A failed history call falls back to an empty list, while a failed status stays null.
            val history = hs.json?.takeIf { hs.success }?.let { parseWheelHistory(it) } ?: emptyList()
            _ui.update { it.copy(
                isLoading = false,
                wheelStatus = status,
                wheelHistory = history,
            ) }
        }
    }

    fun backFromWheel() {
        _ui.update { it.copy(
            screen = Screen.HOME,
            wheelMessage = null,
        ) }
        refresh()
    }
}
