/*
 * Sends form-encoded POST and plain GET requests to paths under Config.baseUrl() on the IO
 * dispatcher, and turns each result into an ApiResponse. A caught exception is also returned as an
 * ApiResponse rather than rethrown. One OkHttpClient is built per ApiClient and shared by both
 * methods. The bearer token is read from tokenProvider on each call, so a changed token applies to
 * the next request. A JSON body fills json; a non-JSON body gives its HTTP code and an excerpt; an
 * exception gives code 0.
 */
package us.solvanor.members

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Client réseau minimal vers les endpoints JSON du site. Le jeton Bearer est
 * ajouté aux requêtes authentifiées ; le corps de la réponse est lu en JSON.
 */
class ApiClient(
    private val tokenProvider: () -> String?,
    private val userAgent: String,
) {
    /**
     * The interceptor runs on each call and replaces any User-Agent header already set. Connect
     * waits up to 15 s and reads up to 30 s.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(Interceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build())
        })
        .build()

    suspend fun post(
        path: String,
        fields: Map<String, String> = emptyMap(),
        auth: Boolean = true,
    ): ApiResponse = withContext(Dispatchers.IO) {
        try {
            // An empty map yields an empty form body.
            val form = FormBody.Builder().apply { for ((k, v) in fields) add(k, v) }.build()
            val builder = Request.Builder()
                .url(Config.baseUrl() + path)
                .post(form)
            // With auth true but a null token, the request is still sent, just without an
            // Authorization header.
            if (auth) tokenProvider()?.let { builder.header("Authorization", "Bearer $it") }
            http.newCall(builder.build()).execute().use { resp ->
                val raw = resp.body?.string().orEmpty()
                // JSONObject throws on an empty body or a top-level array, so both take the
                // non-JSON branch below.
                val json = try { JSONObject(raw) } catch (e: Exception) { null }
                if (json == null) {
                    // Corps non JSON : on renvoie un extrait comme message d'erreur.
                    ApiResponse(resp.code, null, "Réponse non-JSON (HTTP ${resp.code}) : « ${raw.take(300)} »")
                } else {
                    // The status code is not checked here, so a 500 with a JSON body lands in json
                    // and ApiResponse.success decides.
                    ApiResponse(resp.code, json, null)
                }
            }
        } catch (e: Exception) {
            // Code 0 means no response was obtained, for example a malformed URL rejected by
            // Request.Builder or a connect timeout.
            ApiResponse(0, null, "Réseau : ${e.javaClass.simpleName} — ${e.message}")
        }
    }

    /** Variante GET. */
    suspend fun get(path: String, auth: Boolean = true): ApiResponse = withContext(Dispatchers.IO) {
        try {
            // Same flow as post but without a body.
            val builder = Request.Builder()
                .url(Config.baseUrl() + path)
                .get()
            if (auth) tokenProvider()?.let { builder.header("Authorization", "Bearer $it") }
            http.newCall(builder.build()).execute().use { resp ->
                val raw = resp.body?.string().orEmpty()
                val json = try { JSONObject(raw) } catch (e: Exception) { null }
                if (json == null) {
                    // Corps non JSON : on renvoie un extrait comme message d'erreur.
                    ApiResponse(resp.code, null, "Réponse non-JSON (HTTP ${resp.code}) : « ${raw.take(300)} »")
                } else {
                    ApiResponse(resp.code, json, null)
                }
            }
        } catch (e: Exception) {
            ApiResponse(0, null, "Réseau : ${e.javaClass.simpleName} — ${e.message}")
        }
    }
}
