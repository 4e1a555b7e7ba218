/*
 * Turns withdrawal JSON into WithdrawStatus and WithdrawResult objects, putting defaults in place
 * of missing keys instead of throwing. parseWithdrawStatus reads the "chains" and "history" arrays
 * into lists, then adds them to the balance and minimum amount.
 */
package us.solvanor.members

import org.json.JSONObject

fun parseWithdrawStatus(j: JSONObject): WithdrawStatus {
    val chains = ArrayList<WithdrawChain>()
    j.optJSONArray("chains")?.let { arr ->
        for (i in 0 until arr.length()) {
            // Array entries that are not JSON objects are skipped, so the list can be shorter than
            // the array.
            val o = arr.optJSONObject(i) ?: continue
            chains.add(WithdrawChain(
                symbol = o.optString("symbol"), label = o.optString("label"),
                enabled = o.optBoolean("enabled", true),
                defaultAddress = o.optString("default_addr"),
            ))
        }
    }
    val hist = ArrayList<WithdrawHistoryItem>()
    j.optJSONArray("history")?.let { arr ->
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // This label picks the address key below; a label not listed, such as "DOGE", gives an
            // empty address.
            val chain = o.optString("coinLabel")
            // The destination address is stored under a per-coin key
            val addr = when (chain) {
                "BTC" -> o.optString("btcaddr")
                "ETH" -> o.optString("ethaddr")
                "LTC" -> o.optString("ltcaddr")
                "SOL" -> o.optString("soladdr")
                "BNB" -> o.optString("bnbaddr")
                "BCH" -> o.optString("bchaddr")
                "TRX" -> o.optString("trxaddr")
                else -> ""
            }
            hist.add(WithdrawHistoryItem(chain, o.optDouble("amountUSD", 0.0), addr,
                o.optString("timestamp")))
        }
    }
    return WithdrawStatus(
        balance = j.optDouble("balance", 0.0),
        minWithdrawUsd = j.optDouble("min_withdraw_usd", 1.0),
        chains = chains,
        history = hist,
    )
}

fun parseWithdrawResult(j: JSONObject) = WithdrawResult(
    newBalance = j.optDouble("new_balance", 0.0),
    amount = j.optDouble("amount", 0.0),
    chain = j.optString("chain"),
    message = j.optString("message"),
)
