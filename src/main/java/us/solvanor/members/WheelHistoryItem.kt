/*
 * One past spin, with its date text and the gain it produced.
 */
package us.solvanor.members

data class WheelHistoryItem(
    val spinDate: String,
    val gain: Double
)
