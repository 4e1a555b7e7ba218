/*
 * Holds the fields that parseDoubleResult reads from one bet response.
 */
package us.solvanor.members

data class DoubleResult(
    val won: Boolean,
    val draw: Int,
    val bet: Double,
    val newBalance: Double,
    val message: String,
)
