/*
 * Turns server JSON objects into CoinStatus and CoinBuyResult values. Each field is read
 * leniently, so a missing or mistyped key becomes 0, 0.0 or an empty string instead of throwing.
 */
package us.solvanor.members

import org.json.JSONObject

fun parseCoinStatus(j: JSONObject): CoinStatus {
    val positions = mutableListOf<CoinPosition>()
    // A missing or non-array open_positions key leaves the list empty.
    j.optJSONArray("open_positions")?.let { arr ->
        for (i in 0 until arr.length()) {
            // Entries that are not JSON objects, including nulls, are skipped.
            val o = arr.optJSONObject(i) ?: continue
            positions += CoinPosition(
                transacid = o.optInt("transacid"),
                txDate = o.optString("txDate"),
                amount = o.optDouble("amount", 0.0),
                amountUsd = o.optDouble("amountUSD", 0.0)
            )
        }
    }
    return CoinStatus(
        symbol = j.optString("symbol"),
        pricePerCoin = j.optDouble("price_per_coin", 0.0),
        circulation = j.optDouble("circulation", 0.0),
        balance = j.optDouble("balance", 0.0),
        coinsBalance = j.optDouble("coins_balance", 0.0),
        marketCapUsd = j.optDouble("market_cap_usd", 0.0),
        maxBuy = j.optInt("max_buy", 0),
        maxSell = j.optInt("max_sell", 0),
        openPositions = positions
    )
}

/**
 * Unlike parseCoinStatus, count has no explicit default, but optInt still yields 0 when the key is
 * absent.
 */
fun parseCoinBuy(j: JSONObject) = CoinBuyResult(
    symbol = j.optString("symbol"),
    count = j.optInt("count"),
    pricePerCoin = j.optDouble("price_per_coin", 0.0),
    amountPaid = j.optDouble("amount_paid", 0.0),
    newBalance = j.optDouble("new_balance", 0.0),
    newPrice = j.optDouble("new_price", 0.0),
    newCirculation = j.optDouble("new_circulation", 0.0),
    message = j.optString("message")
)
