package us.solvanor.members

/** The member's lucky-number status, as parsed by parseLuckyStatus. */
data class LuckyStatus(
    val username: String,
    val balance: Double,
    val rolledToday: Boolean,
    val history: List<LuckyHistoryItem>,
)
