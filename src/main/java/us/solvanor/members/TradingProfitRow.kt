/*
 * One history entry with date text, payment id, USD amount and comments.
 */
package us.solvanor.members

data class TradingProfitRow(
    val date: String,
    val paymentId: Int,
    val amountUsd: Double,
    val comments: String
)
