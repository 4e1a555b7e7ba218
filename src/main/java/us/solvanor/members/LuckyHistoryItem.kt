/*
 * Holds one entry of LuckyStatus history: its roll number, payout and timestamp text.
 */
package us.solvanor.members

data class LuckyHistoryItem(
    val rollNumber: Int,
    val payout: Double,
    val rolledAt: String,
)
