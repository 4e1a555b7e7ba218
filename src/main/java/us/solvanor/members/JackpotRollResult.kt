/*
 * Holds the outcome fields that parseJackpotRoll reads from one roll response.
 */
package us.solvanor.members

data class JackpotRollResult(
    val roll: Int,
    val won: Boolean,
    val payout: Double,
    val balance: Double,
    val jackpot: Double,
    val message: String,
)
