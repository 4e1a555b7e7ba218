/*
 * Turns JSON objects into DoubleStatus and DoubleResult values with the org.json opt getters, so
 * missing or mistyped keys fall back to defaults instead of throwing. parseDoubleStatus also walks
 * the allowed_bets and history arrays into lists.
 */
package us.solvanor.members

import org.json.JSONObject

fun parseDoubleStatus(j: JSONObject): DoubleStatus {
    val bets = ArrayList<Double>()
    val betsArr = j.optJSONArray("allowed_bets")
    if (betsArr != null) {
        for (i in 0 until betsArr.length()) {
            // A non-numeric entry comes back as NaN and is still added.
            bets.add(betsArr.optDouble(i))
        }
    }
    val history = ArrayList<DoubleHistoryItem>()
    val histArr = j.optJSONArray("history")
    if (histArr != null) {
        for (i in 0 until histArr.length()) {
            // Entries that are not JSON objects are skipped rather than ending the loop.
            val item = histArr.optJSONObject(i) ?: continue
            history.add(
                DoubleHistoryItem(
                    amount = item.optDouble("amountUSD", 0.0),
                    comments = item.optString("comments"),
                    date = item.optString("txDate"),
                )
            )
        }
    }
    // An absent or empty allowed_bets array is replaced by seven fixed bet sizes, and win_rate
    // defaults to 33 when missing.
    return DoubleStatus(
        balance = j.optDouble("balance", 0.0),
        allowedBets = bets.ifEmpty { listOf(0.1, 0.2, 0.5, 1.0, 2.0, 5.0, 10.0) },
        winRate = j.optInt("win_rate", 33),
        history = history,
    )
}

fun parseDoubleResult(j: JSONObject): DoubleResult = DoubleResult(
    won = j.optBoolean("won"),
    draw = j.optInt("draw"),
    bet = j.optDouble("bet", 0.0),
    newBalance = j.optDouble("new_balance", 0.0),
    message = j.optString("message"),
)
