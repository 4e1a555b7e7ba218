/*
 * Maps JSON into LuckyStatus and LuckyRollResult through the org.json opt getters, so missing
 * numbers default to 0 and missing strings to empty. The history loop reads the same roll_number,
 * payout and rolled_at keys as the jackpot parser.
 */
package us.solvanor.members

import org.json.JSONObject

fun parseLuckyStatus(j: JSONObject): LuckyStatus {
    val history = ArrayList<LuckyHistoryItem>()
    val arr = j.optJSONArray("history")
    if (arr != null) {
        for (i in 0 until arr.length()) {
            // History entries that are not objects are skipped.
            val item = arr.optJSONObject(i) ?: continue
            history.add(
                LuckyHistoryItem(
                    rollNumber = item.optInt("roll_number"),
                    payout = item.optDouble("payout", 0.0),
                    rolledAt = item.optString("rolled_at"),
                )
            )
        }
    }
    // rolled_today reads as false when the key is absent.
    return LuckyStatus(
        username = j.optString("username"),
        balance = j.optDouble("balance", 0.0),
        rolledToday = j.optBoolean("rolled_today", false),
        history = history,
    )
}

fun parseLuckyRoll(j: JSONObject): LuckyRollResult = LuckyRollResult(
    roll = j.optInt("roll"),
    payout = j.optDouble("payout", 0.0),
    balance = j.optDouble("balance", 0.0),
    message = j.optString("message"),
)
