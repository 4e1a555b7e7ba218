/*
 * Carries one swap's amounts, its USD value, both resulting balances and a message.
 */
package us.solvanor.members

data class SwapResult(
    val from: String,
    val to: String,
    val amount: Double,
    val received: Double,
    val amountUsd: Double,
    val newFromBalance: Double,
    val newToBalance: Double,
    val message: String
)
