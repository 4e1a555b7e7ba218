/*
 * Holds one open position: its transaction id, date, amount and USD value.
 */
package us.solvanor.members

data class CoinPosition(
    val transacid: Int,
    val txDate: String,
    val amount: Double,
    val amountUsd: Double
)
