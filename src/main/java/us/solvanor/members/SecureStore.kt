/*
 * Keeps the session token under the key "token" in preferences encrypted under an AES-256-GCM
 * master key; loadToken gives null before any saveToken and after clear.
 */
package us.solvanor.members

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/** The session token, kept in encrypted preferences. */
class SecureStore(context: Context) {

    private val appCtx = context.applicationContext

    // ── Auth store (encrypted) ──────────────────────────────────────────────────
    private val prefs = EncryptedSharedPreferences.create(
        appCtx, "members_secure",
        MasterKey.Builder(appCtx).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    fun loadToken(): String? = prefs.getString("token", null)

    fun saveToken(token: String) = prefs.edit().putString("token", token).apply()

    /**
     * Removes every entry in the file, not only the token; like saveToken, apply writes to disk in
     * the background.
     */
    fun clear() = prefs.edit().clear().apply()
}
