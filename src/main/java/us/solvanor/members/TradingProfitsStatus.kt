/*
 * Holds the mpr value and its transaction date text, parsed from JSON.
 */
package us.solvanor.members

data class TradingProfitsStatus(
    val mpr: Double,
    val txDate: String
)
