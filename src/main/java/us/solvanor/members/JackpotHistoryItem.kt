/*
 * Holds one roll from the jackpot status history: its number, payout and time.
 */
package us.solvanor.members

data class JackpotHistoryItem(
    val rollNumber: Int,
    val payout: Double,
    val rolledAt: String,
)
