/*
 * Holds the balance, jackpot, roll cost and roll history built by parseJackpotStatus.
 */
package us.solvanor.members

data class JackpotStatus(
    val balance: Double,
    val jackpot: Double,
    val rollCost: Double,
    val history: List<JackpotHistoryItem>,
)
