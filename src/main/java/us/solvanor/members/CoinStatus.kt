/*
 * Holds a coin's price, supply, the account's balances, buy and sell limits and open positions.
 */
package us.solvanor.members

data class CoinStatus(
    val symbol: String,
    val pricePerCoin: Double,
    val circulation: Double,
    val balance: Double,
    val coinsBalance: Double,
    val marketCapUsd: Double,
    val maxBuy: Int,
    val maxSell: Int,
    val openPositions: List<CoinPosition>
)
