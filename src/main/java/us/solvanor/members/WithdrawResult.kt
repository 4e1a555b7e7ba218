package us.solvanor.members

/** Result of a withdrawal request. */
data class WithdrawResult(
    val newBalance: Double,
    val amount: Double,
    val chain: String,
    val message: String,
)
