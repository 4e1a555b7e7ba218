/*
 * Holds the whole screen state of the members app as one immutable value, split into groups of
 * fields for login, deposit, profile, assets and swap, the games, withdraw, register, trading
 * profits and coin purchase. Most feature groups repeat one pattern: a busy flag, a nullable
 * result or status object, a nullable message string and a success flag. Trading profits differs,
 * with a loading flag and a message but no success flag.
 */
package us.solvanor.members

/**
 * Every parameter has a default, so UiState() is the starting state: the LOGIN screen, nothing
 * loading, both deposit and withdraw chains set to "BNB", and a swap pair of "USD" to "BTC". As a
 * data class it is changed through copy(...), which replaces only the named fields. equals
 * compares every field, list contents included, so two states with the same values count as equal.
 */
data class UiState(
    val screen: Screen = Screen.LOGIN,
    val loading: Boolean = false,
    val message: String? = null,
    val info: String? = null,

    // auth / login
    val email: String = "",
    val balance: String? = null,
    val challengeId: String? = null,
    val emailHint: String? = null,

    // deposit
    val chain: String = "BNB",
    val intent: DepositIntent? = null,
    val verifying: Boolean = false,
    val verifyMessage: String? = null,
    val verifySuccess: Boolean = false,

    // profile
    val profile: Profile? = null,
    val profileReferrals: Int = 0,
    val profileSaving: Boolean = false,
    val profileMessage: String? = null,
    val profileSuccess: Boolean = false,

    // assets / swap
    val assets: List<Asset> = emptyList(),
    val swapFrom: String = "USD",
    val swapTo: String = "BTC",
    val swapping: Boolean = false,
    val swapMessage: String? = null,
    val swapSuccess: Boolean = false,

    // wheel
    val wheelStatus: WheelStatus? = null,
    val wheelHistory: List<WheelHistoryItem> = emptyList(),
    val wheelSpinning: Boolean = false,
    val wheelResult: WheelSpinResult? = null,
    val wheelMessage: String? = null,
    val wheelSuccess: Boolean = false,

    // lucky
    val luckyStatus: LuckyStatus? = null,
    val luckyRolling: Boolean = false,
    val luckyResult: LuckyRollResult? = null,
    val luckyMessage: String? = null,
    val luckySuccess: Boolean = false,

    // withdraw
    val withdrawStatus: WithdrawStatus? = null,
    val withdrawChain: String = "BNB",
    val withdrawAddress: String = "",
    val withdrawing: Boolean = false,
    val withdrawMessage: String? = null,
    val withdrawSuccess: Boolean = false,

    // register
    val registering: Boolean = false,
    val registerMessage: String? = null,
    val registerSuccess: Boolean = false,

    // trading profits
    val tpStatus: TradingProfitsStatus? = null,
    val tpPage: TradingProfitsPage? = null,
    val tpLoading: Boolean = false,
    val tpMessage: String? = null,

    // jackpot
    val jackpotStatus: JackpotStatus? = null,
    val jackpotRolling: Boolean = false,
    val jackpotResult: JackpotRollResult? = null,
    val jackpotMessage: String? = null,
    val jackpotSuccess: Boolean = false,

    // double
    val donStatus: DoubleStatus? = null,
    val donPlaying: Boolean = false,
    val donResult: DoubleResult? = null,
    val donMessage: String? = null,
    val donSuccess: Boolean = false,

    // coin
    val coinStatus: CoinStatus? = null,
    val coinBuying: Boolean = false,
    val coinResult: CoinBuyResult? = null,
    val coinMessage: String? = null,
    val coinSuccess: Boolean = false
)
