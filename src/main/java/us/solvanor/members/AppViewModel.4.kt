package us.solvanor.members

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val appCtx = application.applicationContext

    // ── Auth store (encrypted) ──────────────────────────────────────────────────
    private val prefs = EncryptedSharedPreferences.create(
        appCtx, "members_secure",
        MasterKey.Builder(appCtx).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )
    private val api = ApiClient(prefs)

    private val _ui = MutableStateFlow(UiState())
    val ui: StateFlow<UiState> = _ui

    // ── Navigation intents ──────────────────────────────────────────────────────
    fun loadTradingProfitsPage(start: Int) {
        _ui.update { it.copy(trdLoading = true, trdError = null) }
        viewModelScope.launch {
            val r = api.get("trading_profits.php?action=list&start=$start&per=15")
            // A rejected session ends here, before the success check, so no page or error is
            // written.
            if (r.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            val j = r.json
            if (r.success && j != null) {
                _ui.update { it.copy(trdLoading = false, trdPage = parseTradingProfitsPage(j)) }
            } else {
                _ui.update { it.copy(trdLoading = false, trdError = r.error) }
            }
        }
    }

    fun openWithdraw() {
        _ui.update {
            // Resets all withdraw fields up front so a reopened screen never shows the previous
            // attempt's result.
            it.copy(screen = Screen.WITHDRAW, loading = true, error = null, withdrawStatus = null,
                withdrawError = null, withdrawDone = false)
        }
        viewModelScope.launch {
            val r = api.get("withdraw.php?action=status")
            if (r.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            val j = r.json
            val ws = if (j != null && r.success) parseWithdrawStatus(j) else null
            // first enabled chain, falling back to BNB
            val c = ws?.chains?.firstOrNull { it.enabled }?.symbol ?: "BNB"
            val addr = ws?.chains?.firstOrNull { it.symbol == c }?.defaultAddress ?: ""
            _ui.update {
                it.copy(loading = false, withdrawStatus = ws, withdrawChain = c, withdrawAddress = addr,
                    withdrawError = if (ws == null) "status: ${r.error}" else null)
            }
        }
    }

    fun backFromWithdraw() {
        _ui.update { it.copy(screen = Screen.HOME, withdrawError = null) }
        // Reloads home data, since a withdrawal made on this screen may have changed it.
        refresh()
    }
    fun setWithdrawChain(chain: String) {
        val def = _ui.value.withdrawStatus?.chains?.firstOrNull { it.symbol == chain }?.defaultAddress
        _ui.update {
            // Keeps whatever address was already entered when the chosen chain has no default
            // address.
            it.copy(withdrawChain = chain, withdrawAddress = def ?: it.withdrawAddress,
                withdrawError = null, withdrawDone = false)
        }
    }
    fun setWithdrawAddress(addr: String) = _ui.update { it.copy(withdrawAddress = addr) }

    // API expects {action:'withdraw', chain, address, amount}.
    fun submitWithdraw(amountText: String) {
        // Commas become dots so "1,5" parses as 1.5; the normalized text (e.g. " 2,50 " becomes
        // "2.50") is what gets sent, not the parsed Double.
        val amount = amountText.trim().replace(',', '.')
        val amt = amount.toDoubleOrNull()
        if (amt == null || amt <= 0) { _ui.update { it.copy(withdrawError = "Enter a valid amount.") }; return }
        // Snapshot taken before launching, so the request uses the chain and address as they were
        // at submit time, even if the user edits them while it runs.
        val s = _ui.value
        if (s.withdrawAddress.isBlank()) { _ui.update { it.copy(withdrawError = "Wallet address is required.") }; return }
        _ui.update { it.copy(withdrawLoading = true, withdrawError = null, withdrawDone = false) }
        viewModelScope.launch {
            val r = api.post("withdraw.php", mapOf(
                "action" to "withdraw", "chain" to s.withdrawChain,
                "address" to s.withdrawAddress, "amount" to amount,
            ))
            if (r.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
            val j = r.json
            if (!r.success || j == null) {
                _ui.update { it.copy(withdrawLoading = false, withdrawError = r.error, withdrawDone = false) }
                return@launch
            }
            val res = parseWithdrawResult(j)
            _ui.update { it.copy(withdrawLoading = false, withdrawError = res.message, withdrawDone = true) }
            // refresh status after a successful withdrawal
            val sr = api.get("withdraw.php?action=status")
            val sj = sr.json
            val ws = if (sj != null && sr.success) parseWithdrawStatus(sj) else null
            _ui.update { it.copy(withdrawStatus = ws) }
        }
    }

}
