/*
 * Builds an asset balance from JSON. Missing keys give an empty symbol, a 0.0 balance and false
 * flags instead of failing.
 */
package us.solvanor.members

import org.json.JSONObject

/** Solde d'un actif. */
data class Asset(
    val symbol: String,
    val balance: Double,
    val held: Boolean,
    val isUsd: Boolean,
) {
    companion object {
        fun fromJson(o: JSONObject) = Asset(
            symbol = o.optString("symbol"),
            balance = o.optDouble("balance", 0.0),
            held = o.optBoolean("held", false),
            isUsd = o.optBoolean("is_usd", false),
        )
    }
}
