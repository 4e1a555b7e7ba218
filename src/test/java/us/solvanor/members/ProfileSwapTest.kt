/*
 * Exercises the profile and swap screens against MembersApi: the referral count and seeded fields,
 * a saved city that survives reopening, a password mismatch, and a swap of 10 USD into BTC.
 */
package us.solvanor.members

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
class ProfileSwapTest {
    @get:Rule(order = 0) val standIns = StandIns()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    private fun openProfile() {
        app.click("My profile")
        app.waitFor("Referrals")
    }

    @Test
    fun profileShowsReferralsAndFieldsSavesACityAndRefusesUnequalPasswords() {
        app.signIn(standIns.api)
        openProfile()
        // MembersApi's second member was referred by the first, so the count is 1.
        app.waitFor("1")
        app.waitFor("Oslo")
        app.type("City", "Bergen")
        app.click("Save profile")
        app.waitFor("Profile updated.")
        app.click("← Account")
        app.waitFor("Balance: 100.00 USD")
        openProfile()
        app.waitFor("Bergen")
        app.gone("Profile updated.")
        app.type("New password (only if changing)", "newpass1")
        app.type("Confirm new password", "newpass2")
        app.click("Save profile")
        app.waitFor("The two passwords do not match.")
    }

    @Test
    fun swapRefusesZeroThenSwapsTenUsdToBtc() {
        app.signIn(standIns.api)
        app.click("Swap assets")
        app.type("Amount", "0")
        app.click("Swap")
        app.waitFor("Enter a valid amount.")
        app.type("Amount", "10")
        app.click("Swap")
        // 10 USD at 60000 USD per BTC is 0.000166666…, written out in full, hence matching only
        // its start.
        app.waitFor("Swapped 10 USD for 0.0001666", substring = true)
        app.waitFor("Balance: 90.0000 USD")
        // The BTC holding as shown, rounded to eight decimals.
        app.waitFor("0.00016667")
    }
}
