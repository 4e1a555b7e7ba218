/*
 * Holds the parsed outcome of a coin purchase, including the updated balance, price and
 * circulation.
 */
package us.solvanor.members

data class CoinBuyResult(
    val symbol: String,
    val count: Int,
    val pricePerCoin: Double,
    val amountPaid: Double,
    val newBalance: Double,
    val newPrice: Double,
    val newCirculation: Double,
    val message: String
)
