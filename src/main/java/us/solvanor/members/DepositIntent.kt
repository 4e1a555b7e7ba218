package us.solvanor.members

// ---- Deposit ----

data class DepositIntent(
    val chain: String,
    val address: String,
    val amount: String,
    val expiresAt: String,
    val paymentUri: String
)
