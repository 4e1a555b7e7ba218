/*
 * Runs a crypto deposit against MembersApi: a refused amount, a BTC reservation with its address
 * and QR code, then a pasted hash that is reported pending and credited on the next check.
 */
package us.solvanor.members

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
class DepositTest {
    @get:Rule(order = 0) val standIns = StandIns()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun reserveShowsAddressAndQrThenAPastedHashIsCreditedAfterPending() {
        app.signIn(standIns.api)
        app.click("Deposit crypto")
        app.type("Amount (BNB)", "0")
        app.click("Reserve")
        // MembersApi never sends this message, so the amount range check is the app's own.
        app.waitFor("Enter an amount between 0.001 and 1000.")
        app.click("BTC")
        app.type("Amount (BTC)", "25")
        app.click("Reserve")
        app.waitFor("Send exactly 25 BTC to:")
        app.waitFor("btc-deposit-1")
        app.onNodeWithContentDescription("QR code").assertExists()
        RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
            .setPrimaryClip(ClipData.newPlainText("hash", "0xfeed"))
        app.click("Paste")
        app.click("Verify")
        // MembersApi marks a hash it has not seen as pending on the first check and credits it on
        // the second.
        app.waitFor("Transaction not yet confirmed, checking again shortly.")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) // the view model waits 5 s between checks
        // 25 BTC at MembersApi's 60000 USD each is 1500000.00, and adding the starting 100.00
        // gives the balance checked after going back.
        app.waitFor("Deposit credited: +1500000.00 USD (25 BTC).")
        app.click("← Back")
        app.waitFor("Balance: 1500100.00 USD")
    }
}
