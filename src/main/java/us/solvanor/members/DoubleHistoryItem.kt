/*
 * Holds one history entry built by parseDoubleStatus: amount, comments and date text.
 */
package us.solvanor.members

data class DoubleHistoryItem(
    val amount: Double,
    val comments: String,
    val date: String,
)
