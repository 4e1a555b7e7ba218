/*
 * Turns JSON objects into trading-profit models: one function builds the status, the other builds
 * a page of history rows plus its paging fields. Absent keys fall back to zero, false or empty
 * text instead of throwing.
 */
package us.solvanor.members

import org.json.JSONObject

fun parseTradingProfitsStatus(j: JSONObject): TradingProfitsStatus {
    return TradingProfitsStatus(
        mpr = j.optDouble("mpr", 0.0),
        txDate = j.optString("tx_date")
    )
}

fun parseTradingProfitsPage(j: JSONObject): TradingProfitsPage {
    val history = mutableListOf<TradingProfitRow>()
    val historyArray = j.optJSONArray("history")
    if (historyArray != null) {
        for (i in 0 until historyArray.length()) {
            // Entries that are not JSON objects are skipped, so the row count can be lower than
            // the array length.
            val item = historyArray.optJSONObject(i) ?: continue
            history.add(
                TradingProfitRow(
                    date = item.optString("txDate"),
                    paymentId = item.optInt("paymentID"),
                    amountUsd = item.optDouble("amountUSD", 0.0),
                    comments = item.optString("comments")
                )
            )
        }
    }
    return TradingProfitsPage(
        start = j.optInt("start"),
        per = j.optInt("per"),
        total = j.optInt("total"),
        page = j.optInt("page"),
        pages = j.optInt("pages"),
        hasPrev = j.optBoolean("has_prev"),
        hasNext = j.optBoolean("has_next"),
        rows = history
    )
}
