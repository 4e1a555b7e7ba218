/*
 * One page of profit rows with its offset, size, totals and navigation flags.
 */
package us.solvanor.members

data class TradingProfitsPage(
    val start: Int,
    val per: Int,
    val total: Int,
    val page: Int,
    val pages: Int,
    val hasPrev: Boolean,
    val hasNext: Boolean,
    val rows: List<TradingProfitRow>
)
