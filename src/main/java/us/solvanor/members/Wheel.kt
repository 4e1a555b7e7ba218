/*
 * Maps wheel JSON responses to status, spin-result and history models, defaulting absent numbers
 * to zero, flags to false and text to empty.
 */
package us.solvanor.members

import org.json.JSONObject

/**
 * today_gain becomes null when the key is missing or holds JSON null, so an absent value stays
 * distinct from a real 0.0.
 */
fun parseWheelStatus(j: JSONObject) = WheelStatus(
    hasPlayed = j.optBoolean("has_played", false),
    todayGain = if (j.isNull("today_gain")) null else j.optDouble("today_gain", 0.0),
    totalGains = j.optDouble("total_gains", 0.0),
    balance = j.optDouble("balance", 0.0)
)

fun parseWheelSpin(j: JSONObject) = WheelSpinResult(
    segmentIndex = j.optInt("segment_index", 0),
    label = j.optString("label"),
    gain = j.optDouble("gain", 0.0),
    totalGains = j.optDouble("total_gains", 0.0),
    message = j.optString("message")
)

fun parseWheelHistory(j: JSONObject): List<WheelHistoryItem> {
    // A missing history array yields an empty list, and non-object entries are skipped.
    val arr = j.optJSONArray("history") ?: return emptyList()
    val out = mutableListOf<WheelHistoryItem>()
    for (i in 0 until arr.length()) {
        val o = arr.optJSONObject(i) ?: continue
        out.add(WheelHistoryItem(
            spinDate = o.optString("spin_date"),
            gain = o.optDouble("gain", 0.0)
        ))
    }
    return out
}
