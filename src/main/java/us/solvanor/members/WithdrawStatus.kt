package us.solvanor.members

/** Balance plus chain/history info for the withdrawal flow. */
data class WithdrawStatus(
    val balance: Double,
    val minWithdrawUsd: Double,
    val chains: List<WithdrawChain>,
    val history: List<WithdrawHistoryItem>,
)
