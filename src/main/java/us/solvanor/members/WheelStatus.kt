package us.solvanor.members

/** Status of the wheel game. */
data class WheelStatus(
    val hasPlayed: Boolean,
    val todayGain: Double?,
    val totalGains: Double,
    val balance: Double,
)
