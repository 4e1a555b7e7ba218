package us.solvanor.members

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val store = SecureStore(application)
    private val device = DeviceInfo(application)

    private var token: String? = null

    private val api = ApiClient(application)

       private val _ui = MutableStateFlow(
        UiState(
            screen = if (token.isNullOrEmpty()) Screen.LOGIN else Screen.HOME
        )
    )


       fun verifyCode(code: String) {
        // With no pending challenge the call does nothing, and loading is never set.
        val challengeId = _ui.value.challengeId ?: return
        _ui.update { it.copy(loading = true, error = null, flash = null) }
        viewModelScope.launch {
            val response = api.post(
                "verify_2fa.php",
                mapOf("challenge_id" to challengeId, "code" to code.trim()) + device.fields(),
                requireAuth = false
            )
            if (response.success) {
                val newToken = response.json?.optString("token").orEmpty()
                // Only the token is read from this reply, so the email comes from the current
                // state.
                completeSignIn(newToken, _ui.value.email)
            } else if (response.restart) {
                // The server asks for a fresh sign-in.
                backToSignIn(response.error)
            } else {
                _ui.update { it.copy(loading = false, error = response.error) }
            }
        }
    }

    fun resendCode() {
        val challengeId = _ui.value.challengeId ?: return
        _ui.update { it.copy(loading = true, error = null, flash = null) }
        viewModelScope.launch {
            val response = api.post(
                "resend_2fa.php",
                mapOf("challenge_id" to challengeId) + device.fields(),
                requireAuth = false
            )
            if (response.success) {
                _ui.update { it.copy(loading = false, flash = "A new code was sent to your email.") }
            } else if (response.restart) {
                backToSignIn(response.error)
            } else {
                _ui.update { it.copy(loading = false, error = response.error) }
            }
        }
    }

        fun cancelTwoFactor() = backToSignIn(null)

        private suspend fun completeSignIn(newToken: String, email: String) {
        // A reply without a token counts as a failure: nothing is stored and the two-factor screen
        // stays with an error.
        if (newToken.isEmpty()) {
            _ui.update { it.copy(loading = false, error = "Unexpected server response.") }
            return
        }
        token = newToken
        store.saveToken(newToken)
        // loading stays true here; loadMe clears it once me.php answers.
        _ui.update {
            it.copy(
                loading = true, error = null, flash = null, email = email, screen = Screen.HOME,
                challengeId = null, maskedEmail = null
            )
        }
        loadMe()
    }

        private fun backToSignIn(message: String?) {
        // Replaces the whole state, dropping challengeId, email and any flash.
        _ui.value = UiState(screen = Screen.LOGIN, error = message)
    }

        private suspend fun loadMe() {
        val response = api.post("me.php")
        when {
            // Checked before success, so an unauthorized reply always clears the stored token and
            // returns to LOGIN, whatever the body holds.
            response.unauthorized -> expireSession("Session expired. Please sign in again.")
            response.success -> _ui.update {
                it.copy(
                    loading = false,
                    error = null,
                    email = response.json?.optString("email").orEmpty().ifEmpty { it.email },
                    usdBalance = response.json?.optString("usd_balance")
                )
            }
            else -> _ui.update { it.copy(loading = false, error = response.error) }
        }
    }

    fun refresh() {
        _ui.update { it.copy(loading = true, error = null) }
        viewModelScope.launch { loadMe() }
    }

        fun logout() {
        viewModelScope.launch {
            // With no token in memory the server call is skipped.
            if (token != null) api.post("logout.php")   // result ignored; the local session ends either way
            expireSession(null)
        }
    }

        internal fun expireSession(message: String?) {
        token = null
        store.clear()
        _ui.value = UiState(screen = Screen.LOGIN, error = message)
    }

    // MARK: Screen navigation

    fun openDeposit() = _ui.update {
        it.copy(
            screen = Screen.DEPOSIT, error = null, depositAddress = null,
            depositLoading = false, depositMemo = null, addressCopied = false
        )
    }
    fun back() {
        _ui.update { it.copy(screen = Screen.HOME, error = null, depositAddress = null) }
        // Going back reloads the balance and sets loading.
        refresh()
    }

    fun selectChain(chain: String) {
        _ui.update {
            // The address and memo belong to the previous chain, so they are cleared.
            it.copy(
                error = null, selectedChain = chain, depositAddress = null,
                depositMemo = null, addressCopied = false
            )
        }
    }

}
