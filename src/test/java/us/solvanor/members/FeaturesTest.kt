/*
 * Signs in before each test, then runs the wheel, lucky number, withdrawal, trading profits and
 * coins screens against MembersApi, with every game draw forced to its highest value so each
 * outcome is fixed.
 */
package us.solvanor.members

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import kotlin.random.Random
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.LocalDate

/** Every draw is the highest allowed: the wheel lands on segment 3 ("10$"), the lucky roll is 09999. */
private object Highest : Random() {
    /**
     * Random needs nextBits; MembersApi draws only through nextInt(until), which the next line
     * answers directly.
     */
    override fun nextBits(bitCount: Int) = 0
    override fun nextInt(until: Int) = until - 1
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
class FeaturesTest {
    @get:Rule(order = 0) val standIns = StandIns(Highest)
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Before
    fun signIn() = app.signIn(standIns.api)

    @Test
    fun wheelSpinsOnceSellsAnExtraSpinAndReopensWithHistory() {
        app.click("🎡 Wheel of Fortune")
        app.waitFor("Total gains")
        app.waitFor("100.00 $")
        app.click("🎲 Play now")
        app.waitFor("🏆")
        app.waitFor("+10.00 $")
        app.waitFor("You won 10.00 $!")
        // The starting 100.00 plus the 10.00 of segment 3.
        app.waitFor("110.00 $")
        app.waitFor("Recent history")
        // With a spin today and no extra spins, MembersApi reports has_played, and the play button
        // goes away.
        app.waitFor("⏳ You have already played today.")
        app.gone("🎲 Play now")
        app.click("Buy a Spin (0.10 $)")
        app.waitFor("Extra spin purchased!")
        app.waitFor("109.90 $")
        app.click("← Dashboard")
        app.click("🎡 Wheel of Fortune")
        // The bought spin makes has_played false again, so the button is back on reopening.
        app.waitFor("🎲 Play now")
        app.onNodeWithText("Recent history").assertExists()
    }

    @Test
    fun luckyRollsThenSellsAnotherRoll() {
        app.click("🎲 Lucky Number")
        app.waitFor("1/10000") // the jackpot's own odds, so the table sums to 10000/10000
        app.click("🎯 Roll (free)")
        app.waitFor("09999")
        // Rolls of 5000 and above pay 2.50, the lowest prize.
        app.waitFor("+2.50 $")
        app.waitFor("You rolled 09999 and won 2.50 $!")
        app.click("Buy another roll (0.15 $)")
        app.waitFor("Extra roll purchased!")
        // The bought roll turns rolled_today false, so the free roll button returns.
        app.waitFor("🎯 Roll (free)")
    }

    @Test
    fun withdrawFillsTheDefaultAddressChecksTheAmountAndSwitchesChain() {
        app.click("💸 Withdraw funds")
        app.waitFor("Wallet address for BNB")
        // BNB is MembersApi's first chain; its default address is the member's profile bnbaddress.
        app.waitFor("0xmember0000bnb")
        app.type("Amount in USD (min 5.00)", "abc")
        app.click("Proceed withdrawal")
        app.waitFor("Enter a valid amount.")
        app.type("Amount in USD (min 5.00)", "10")
        app.click("Proceed withdrawal")
        app.waitFor("Withdrawal of 10.00 USD to 0xmember0000bnb requested.")
        app.waitFor("90.00 USD")
        app.waitFor("Recent withdrawals")
        app.waitFor("BNB")
        app.click("Select") // the first unselected chain: BTC
        app.waitFor("Wallet address for BTC")
        app.waitFor("bc1qmember0000btc")
        app.gone("0xmember0000bnb")
    }

    @Test
    fun tradingProfitsShowTheRateAndPageBothWays() {
        val month = LocalDate.now().withDayOfMonth(1)
        app.click("📈 Trading profits")
        app.waitFor("2.50 %")
        // 20 seeded monthly rows, newest first: page 1 starts at last month, page 2 ends twenty
        // months back.
        app.waitFor("Page 1 / 2")
        app.waitFor(month.minusMonths(1).toString())
        app.click("Next →")
        app.waitFor("Page 2 / 2")
        app.waitFor(month.minusMonths(20).toString())
        app.gone(month.minusMonths(1).toString())
        app.click("← Prev")
        app.waitFor("Page 1 / 2")
        app.waitFor(month.minusMonths(1).toString())
    }

    @Test
    fun coinsBuyOpensAPositionAndSellClosesIt() {
        app.click("💰 SolvaNor Coins")
        app.waitFor("💰 SOLVANOR Coins")
        app.type("How many coins do you want to buy?", "3")
        app.click("Buy")
        app.waitFor("New circulation: 1003.00")
        // At circulation 1000 the price is 0.05 × (1 + ln 2) ≈ 0.084657 per coin; 3 coins ≈
        // 0.253971, rounded to 0.25.
        app.waitFor("Bought 3 SOLVANOR for 0.25 USD.")
        app.waitFor("Your coins: 3.00")
        app.waitFor("3.00 coins · 0.25 USD paid")
        app.click("Sell")
        // MembersApi numbers orders from 1 and pays the price at the new circulation 1003, which
        // still rounds to 0.25.
        app.waitFor("Sold order #1 (3 SOLVANOR) for 0.25 USD.")
        app.waitFor("Your coins: 0.00")
        app.gone("Open positions")
    }
}
