package us.solvanor.members

/** A past withdrawal. */
data class WithdrawHistoryItem(
    val chain: String,
    val amount: Double,
    val address: String,
    val timestamp: String,
)
