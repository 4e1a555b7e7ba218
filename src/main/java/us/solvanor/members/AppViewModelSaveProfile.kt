/*
 * Posts the profile to profile.php and stores the outcome in _ui: the returned profile on success,
 * an expired session on 401, otherwise the error text.
 */
package us.solvanor.members

import kotlinx.coroutines.flow.update

/** Enregistre le profil (mot de passe optionnel). */
internal suspend fun AppViewModel.performSaveProfile(profile: Profile, password: String, password2: String) {
    val fields = HashMap(profile.toFields())
    // If both passwords are blank, no password keys are sent.
    if (password.isNotEmpty() || password2.isNotEmpty()) {
        fields["password"] = password
        fields["password2"] = password2
    }
    val r = api.post("profile.php", fields)
    val json = r.json
    when {
        r.unauthorized -> expireSession("Session expired. Please sign in again.")
        r.success && json != null -> {
            // Falls back to the top-level object when no "profile" object is nested.
            val updated = Profile.fromJson(json.optJSONObject("profile") ?: json)
            _ui.update {
                it.copy(profile = updated, profileSaving = false, profileMessage = "Profile updated.", profileSuccess = true)
            }
        }
        else -> _ui.update { it.copy(profileSaving = false, profileMessage = r.error, profileSuccess = false) }
    }
}
