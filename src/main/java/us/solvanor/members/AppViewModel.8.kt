package us.solvanor.members

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val prefs = application.getSharedPreferences("members", Context.MODE_PRIVATE)
    private val api = ApiClient(prefs)

    private val _ui = MutableStateFlow(UiState())

    /* ---------- deposits ---------- */

    fun reserve(amountText: String) {
        // Commas become dots so "1,5" parses as 1.5, and this normalized text (not the parsed
        // Double) is what gets sent as the amount.
        val amount = amountText.trim().replace(',', '.')
        val numeric = amount.toDoubleOrNull()
        if (numeric == null || numeric < 0.001 || numeric > 1000) {
            _ui.update { it.copy(error = "Enter an amount between 0.001 and 1000.") }
            return
        }
        // The chain is read once here, so the request and the stored intent use the same chain
        // even if the selection changes while the call is running.
        val chain = _ui.value.chain
        // Clear the previous intent and credited flag before the request so an old deposit address
        // is never shown next to a new amount.
        _ui.update {
            it.copy(
                loading = true,
                error = null,
                depositIntent = null,
                info = null,
                depositCredited = false,
            )
        }
        viewModelScope.launch {
            val result = api.post("deposit_intent.php", mapOf("chain" to chain, "amount" to amount))
            val data = result.json
            when {
                result.unauthorized -> expireSession("Session expired. Please sign in again.")
                // A success without a JSON body falls through to the error branch.
                result.success && data != null -> _ui.update {
                    it.copy(
                        loading = false,
                        depositIntent = DepositIntent(
                            chain = chain,
                            address = data.optString("address"),
                            amount = data.optString("amount"),
                            expiresAt = data.optString("expires_at"),
                            paymentUri = data.optString("payment_uri"),
                        )
                    )
                }
                else -> _ui.update { it.copy(loading = false, error = result.error) }
            }
        }
    }

    fun verify(hashText: String) {
        val hash = hashText.trim()
        val chain = _ui.value.chain
        if (hash.isEmpty()) {
            _ui.update { it.copy(info = "Paste your transaction hash first.", depositCredited = false) }
            return
        }
        _ui.update { it.copy(verifying = true, info = null, depositCredited = false) }
        viewModelScope.launch {
            repeat(41) { attempt -> // first check plus up to 40 retries with 5-second spacing: about 3 minutes.
                val result = api.post("deposit_verify.php", mapOf("chain" to chain, "tx_hash" to hash))
                if (result.unauthorized) { expireSession("Session expired. Please sign in again."); return@launch }
                if (result.success) {
                    val data = result.json
                    _ui.update {
                        it.copy(
                            balance = data?.optString("new_balance") ?: it.balance,
                            depositIntent = null,
                            verifying = false,
                            info = "Deposit credited: +${data?.optString("credited_usd")} USD (${data?.optString("amount")} $chain).",
                            depositCredited = true,
                        )
                    }
                    return@launch
                }
                // Any other failure ends verification right away.
                val retryable = result.pending || result.httpCode == 0 // verifier server busy or unreachable
                // The last attempt (index 40) never waits, so there are at most 40 waits of 5
                // seconds.
                if (retryable && attempt < 40) {
                    _ui.update { it.copy(info = result.error) }
                    delay(5_000)
                } else {
                    _ui.update { it.copy(verifying = false, info = result.error, depositCredited = false) }
                    return@launch
                }
            }
        }
    }

}
