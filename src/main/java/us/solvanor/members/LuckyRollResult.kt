package us.solvanor.members

/** Result of one lucky roll, as parsed by parseLuckyRoll. */
data class LuckyRollResult(
    val roll: Int,
    val payout: Double,
    val balance: Double,
    val message: String,
)
