/*
 * Plays the jackpot and double-or-nothing screens against MembersApi with fixed draws, checking
 * the messages, the balance and pot arithmetic, the history and the refusal of a bet above the
 * balance.
 */
package us.solvanor.members

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import kotlin.random.Random
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** nextInt(until) gives the next of [draws] modulo until, repeating the last one when they run out. */
private class Draws(private vararg val draws: Int) : Random() {
    private var i = 0
    override fun nextBits(bitCount: Int) = 0
    override fun nextInt(until: Int) = draws[minOf(i++, draws.size - 1)] % until
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
class JackpotDoubleTest {
    // Jackpot rolls 9999 (lost) then 0 (won); double-or-nothing draws 99 (lost), 0 (won), then 99 for ever.
    @get:Rule(order = 0) val standIns = StandIns(Draws(9999, 0, 9999))
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun jackpotRollChargesTheCostThenPaysThePotAndGrowsTheHistory() {
        app.signIn(standIns.api)
        app.click("🎲 Jackpot")
        app.waitFor("50.00 $")
        app.waitFor("100.00 $")
        app.click("Roll (0.10 $)")
        app.waitFor("Rolled 09999, no jackpot this time.")
        // Each roll costs 0.10, taken from the balance and added to the pot before the draw.
        app.waitFor("99.90 $")
        app.waitFor("50.10 $")
        app.waitFor("Recent history")
        app.click("Roll (0.10 $)")
        // The second roll draws 0: 99.90 − 0.10 = 99.80, the pot grows to 50.20 and is paid out,
        // giving 150.00, and the pot resets to its 50.00 seed.
        app.waitFor("Jackpot! You won 50.20 $!")
        app.waitFor("150.00 $")
        app.waitFor("50.00 $")
        app.waitFor("9999") // the first roll, now only in the history
        app.click("← Back")
        app.waitFor("Balance: 150.00 USD")
    }

    @Test
    fun doubleOrNothingShowsLossAndWinAndRefusesABetAboveTheBalance() {
        app.signIn(standIns.api)
        app.click("🎯 Double or Nothing")
        app.waitFor("33%")
        app.click("Bet 10.00 $")
        app.waitFor("😔 You lost")
        app.waitFor("Draw: 99")
        app.waitFor("New balance: 90.00 $")
        app.waitFor("Recent history")
        app.click("Bet 0.10 $")
        app.waitFor("🎉 You won!")
        app.waitFor("Draw: 0")
        app.waitFor("New balance: 90.10 $")
        app.waitFor("90.10 $")
        // Nine more lost bets of 10.00 take 90.10 down to 0.10; the expected balance is left × 10
        // + 0.10.
        for (left in 8 downTo 0) {
            app.click("Bet 10.00 $")
            app.waitFor(String.format("New balance: %.2f $", left * 10 + 0.1))
        }
        app.click("Bet 0.20 $")
        // 0.20 is above the 0.10 left, so MembersApi refuses it before drawing.
        app.waitFor("Insufficient balance.")
        app.gone("😔 You lost")
        app.waitFor("0.10 $")
        app.click("← Back")
        app.waitFor("Balance: 0.10 USD")
    }
}
