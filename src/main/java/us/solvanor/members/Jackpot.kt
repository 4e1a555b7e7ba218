/*
 * Converts JSON into JackpotStatus and JackpotRollResult with the org.json opt getters, so missing
 * keys give 0, false, empty strings or the stated defaults rather than exceptions. Status parsing
 * collects the history array and skips entries that are not objects.
 */
package us.solvanor.members

import org.json.JSONObject

fun parseJackpotStatus(j: JSONObject): JackpotStatus {
    val history = ArrayList<JackpotHistoryItem>()
    val arr = j.optJSONArray("history")
    if (arr != null) {
        for (i in 0 until arr.length()) {
            val item = arr.optJSONObject(i) ?: continue
            history.add(
                JackpotHistoryItem(
                    rollNumber = item.optInt("roll_number"),
                    payout = item.optDouble("payout", 0.0),
                    rolledAt = item.optString("rolled_at"),
                )
            )
        }
    }
    // roll_cost falls back to 0.1 when it is absent, and history stays empty if the array is
    // missing.
    return JackpotStatus(
        balance = j.optDouble("balance", 0.0),
        jackpot = j.optDouble("jackpot", 0.0),
        rollCost = j.optDouble("roll_cost", 0.1),
        history = history,
    )
}

fun parseJackpotRoll(j: JSONObject): JackpotRollResult = JackpotRollResult(
    roll = j.optInt("roll"),
    won = j.optBoolean("won"),
    payout = j.optDouble("payout", 0.0),
    balance = j.optDouble("balance", 0.0),
    jackpot = j.optDouble("jackpot", 0.0),
    message = j.optString("message"),
)
