package us.solvanor.members

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(app: Application) : AndroidViewModel(app) {
    private val api = ApiClient(app.applicationContext)
    private val _ui = MutableStateFlow(UiState())

    fun spinWheel() {
        // The flag is set synchronously before the coroutine starts, so a second tap during a spin
        // returns here instead of posting another spin.
        if (_ui.value.wheelSpinning) return
        _ui.update { it.copy(wheelSpinning = true, spinResult = null, message = null, showResult = false) }
        viewModelScope.launch {
            val r = api.post("wheel.php", mapOf("action" to "spin"))
            // This is checked before success, so an expired session signs out instead of showing
            // r.error.
            if (r.unauthorized) return@launch expireSession("Session expired. Please sign in again.")
            val d = r.json
            if (!r.success || d == null) { _ui.update { it.copy(wheelSpinning = false, message = r.error, showResult = false) }; return@launch }
            val res = parseWheelSpin(d)
            _ui.update { it.copy(wheelSpinning = false, spinResult = res, message = res.message, showResult = true) }
            // These run only after the result is shown. A failed status request sets wheelStatus
            // to null rather than keeping the old value.
            val s = api.get("wheel.php?action=status"); val h = api.get("wheel.php?action=history")
            // Keep the previous history when the history request fails
            _ui.update { st -> st.copy(wheelStatus = s.json?.takeIf { s.success }?.let { parseWheelStatus(it) }, wheelHistory = h.json?.takeIf { h.success }?.let { parseWheelHistory(it) } ?: st.wheelHistory) }
        }
    }

    fun buyExtraSpin() {
        _ui.update { it.copy(message = null, showResult = false) }
        viewModelScope.launch {
            val r = api.post("wheel.php", mapOf("action" to "buy_spin"))
            if (r.unauthorized) return@launch expireSession("Session expired. Please sign in again.")
            val d = r.json
            if (!r.success || d == null) { _ui.update { it.copy(message = r.error, showResult = false) }; return@launch }
            _ui.update { it.copy(message = "Extra spin purchased!", showResult = true) }
            val s = api.get("wheel.php?action=status")
            // A failed status request clears wheelStatus to null rather than keeping the previous
            // value.
            _ui.update { it.copy(wheelStatus = s.json?.takeIf { s.success }?.let { parseWheelStatus(it) }) }
        }
    }

    fun openSwap() {
        _ui.update { it.copy(screen = Screen.SWAP, loading = true, error = null, swapMessage = null, swapSuccess = false) }
        viewModelScope.launch { loadAssets() }
    }

    fun backFromSwap() { _ui.update { it.copy(screen = Screen.HOME, swapMessage = null) }; refresh() }

    private suspend fun loadAssets() {
        val r = api.get("swap.php")
        if (r.unauthorized) return expireSession("Session expired. Please sign in again.")
        val d = r.json
        if (r.success && d != null) {
            val arr = d.optJSONArray("assets")
            val list = mutableListOf<Asset>()
            // A missing "assets" array gives an empty list, and entries that are not JSON objects
            // are skipped.
            if (arr != null) for (i in 0 until arr.length()) list.add(Asset.fromJson(arr.optJSONObject(i) ?: continue))
            _ui.update { it.copy(loading = false, assets = list) }
        } else _ui.update { it.copy(loading = false, error = r.error) }
    }

    /**
     * Changing either side clears the previous swap outcome so it never describes a different
     * pair.
     */
    fun setSwapFrom(sym: String) { _ui.update { it.copy(swapFrom = sym, swapMessage = null, swapSuccess = false) } }
    fun setSwapTo(sym: String) { _ui.update { it.copy(swapTo = sym, swapMessage = null, swapSuccess = false) } }

}
