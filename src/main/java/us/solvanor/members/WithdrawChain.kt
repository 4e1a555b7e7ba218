package us.solvanor.members

/** A chain available for withdrawal, with its default address. */
data class WithdrawChain(
    val symbol: String,        // BTC, ETH, ...
    val label: String,
    val enabled: Boolean,
    val defaultAddress: String,
)
