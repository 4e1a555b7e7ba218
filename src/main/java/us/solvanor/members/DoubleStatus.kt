/*
 * Holds the balance, bet choices, win rate and history from parseDoubleStatus.
 */
package us.solvanor.members

data class DoubleStatus(
    val balance: Double,
    val allowedBets: List<Double>,
    val winRate: Int,
    val history: List<DoubleHistoryItem>,
)
