package us.solvanor.members

import org.json.JSONObject

/** Enveloppe générique des réponses JSON. */
data class ApiResponse(val httpCode: Int, val json: JSONObject?, val networkError: String? = null) {
    val success: Boolean get() = json?.optBoolean("success", false) == true
    val pending: Boolean get() = json?.optBoolean("pending", false) == true
    val restart: Boolean get() = json?.optBoolean("restart", false) == true
    /**
     * A 401 counts only when the body was JSON. A 401 with an HTML body is reported through error
     * instead.
     */
    val unauthorized: Boolean get() = httpCode == 401 && json != null && !success

    /** Message d'erreur lisible (réseau, non-JSON, ou `error` renvoyé par l'API). */
    val error: String
        get() = networkError
            ?: json?.optString("error").orEmpty().ifEmpty { "Unexpected error (code $httpCode)." }
}
