/*
 * Outcome of one spin: segment index, label, gain, updated total and message.
 */
package us.solvanor.members

data class WheelSpinResult(
    val segmentIndex: Int,
    val label: String,
    val gain: Double,
    val totalGains: Double,
    val message: String
)
