/*
 * Covers sign-in against MembersApi: a wrong then right two-factor code, resending a code,
 * registering, signing out, and a session whose token the server drops. StoredTokenTest instead
 * signs in over HTTP before the activity starts and stores the token, so the app opens straight on
 * Home.
 */
package us.solvanor.members

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import us.solvanor.members.stubs.MembersApi

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
class SignInTest {
    @get:Rule(order = 0) val standIns = StandIns()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun wrongCodeThenRightCodeReachesHome() {
        app.type("Email", MembersApi.EMAIL)
        app.type("Password", MembersApi.PASSWORD)
        app.click("Sign in")
        // Picks a code that differs from the one just mailed, so this attempt is always wrong.
        app.type("6-digit code", "000000".takeIf { it != standIns.api.lastCode() } ?: "111111")
        app.click("Verify")
        app.waitFor("Invalid code.")
        app.type("6-digit code", standIns.api.lastCode()!!)
        app.click("Verify")
        app.waitFor("Balance: 100.00 USD")
        app.waitFor(MembersApi.EMAIL)
    }

    @Test
    fun resendCodeMailsANewCodeAndBackReturnsToSignIn() {
        app.type("Email", MembersApi.EMAIL)
        app.type("Password", MembersApi.PASSWORD)
        app.click("Sign in")
        app.waitFor("6-digit code")
        // Counts the mail before resending, to check that exactly one more message goes out.
        val mailed = standIns.api.mail.size
        app.click("Resend code")
        app.waitFor("A new code was sent to your email.")
        assertEquals(mailed + 1, standIns.api.mail.size)
        app.click("Back to sign in")
        app.waitFor("Sign in")
        app.gone("6-digit code")
    }

    @Test
    fun registerRefusesABadEmailThenCreatesTheAccount() {
        app.click("Create an account")
        app.type("Email", "new.member")
        app.click("Create account")
        app.waitFor("Enter a valid email address.")
        app.type("Email", "new.member@example.com")
        app.click("Create account")
        app.waitFor("Your password was sent", substring = true)
        // MembersApi records the generated password it mailed to the new member.
        assertEquals(true, standIns.api.lastPassword()?.isNotEmpty())
    }

    @Test
    fun signOutReturnsToLoginAndForgetsTheToken() {
        app.signIn(standIns.api)
        app.click("Sign out")
        app.waitFor("Sign in")
        // Reads the encrypted store directly, to check that sign-out cleared the token and not
        // only the screen.
        assertNull(SecureStore(RuntimeEnvironment.getApplication()).loadToken())
    }

    @Test
    fun aDroppedTokenExpiresTheSessionOnTheNextAction() {
        app.signIn(standIns.api)
        // The app's next call, from Refresh, is then refused with 401.
        standIns.api.dropTokens()
        app.click("Refresh")
        app.waitFor("Session expired. Please sign in again.")
        app.waitFor("Sign in")
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
class StoredTokenTest {
    /**
     * Order 0 so MembersApi and its base URL exist before the rule below signs in over HTTP.
     */
    @get:Rule(order = 0) val standIns = StandIns()

    /** A token that the stand-in issued, stored before the activity starts, as an earlier run would have left it. */
    @get:Rule(order = 1) val storedToken = object : ExternalResource() {
        override fun before() {
            // A client with no token, since login and verify are sent with auth off.
            val client = ApiClient({ null }, "test")
            // login.php mails a code and returns a challenge id; the code is read back from
            // MembersApi for verify_2fa.php, whose reply holds the token.
            val challenge = runBlocking {
                client.post("login.php", mapOf("email" to MembersApi.EMAIL, "password" to MembersApi.PASSWORD), auth = false)
            }.json!!.getString("challenge_id")
            val token = runBlocking {
                client.post("verify_2fa.php", mapOf("challenge_id" to challenge, "code" to standIns.api.lastCode()!!), auth = false)
            }.json!!.getString("token")
            SecureStore(RuntimeEnvironment.getApplication()).saveToken(token)
        }
    }

    /**
     * Order 2 so the activity starts only after the token is stored.
     */
    @get:Rule(order = 2) val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun aStoredTokenStartsOnHomeAndLoads() {
        app.waitFor("Balance: 100.00 USD")
        app.waitFor(MembersApi.EMAIL)
    }
}
