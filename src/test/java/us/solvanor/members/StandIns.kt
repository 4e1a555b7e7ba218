package us.solvanor.members

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import kotlin.random.Random
import org.junit.rules.ExternalResource
import us.solvanor.members.stubs.AndroidKeyStore
import us.solvanor.members.stubs.MembersApi

/** Before the activity starts: the key store stand-in, the API stand-in, and the setting pointed at it. */
class StandIns(private val random: Random = Random.Default) : ExternalResource() {
    lateinit var api: MembersApi

    public override fun before() {
        AndroidKeyStore.install()
        // Lifecycle keeps the first Application in a static factory; each Robolectric test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        api = MembersApi(random)
        System.setProperty("members.baseUrl", api.baseUrl)
    }

    public override fun after() {
        api.close()
        System.clearProperty("members.baseUrl")
    }
}

fun ComposeTestRule.waitFor(text: String, substring: Boolean = false) =
    waitUntil(15_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.gone(text: String, substring: Boolean = false) =
    waitUntil(15_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

fun ComposeTestRule.click(text: String, substring: Boolean = false) {
    waitFor(text, substring)
    onAllNodesWithText(text, substring)[0].performScrollTo().performClick()
}

/** Types into the text field labelled [label]. */
fun ComposeTestRule.type(label: String, value: String) {
    waitFor(label)
    onAllNodes(hasSetTextAction() and hasText(label))[0].performScrollTo().performTextReplacement(value)
}

/** Signs the stand-in's member in through the login and two-factor screens, up to Home. */
fun AndroidComposeTestRule<*, out ComponentActivity>.signIn(api: MembersApi) {
    type("Email", MembersApi.EMAIL)
    type("Password", MembersApi.PASSWORD)
    click("Sign in")
    waitFor("6-digit code")
    type("6-digit code", api.lastCode()!!)
    click("Verify")
    waitFor("Balance: 100.00 USD")
}
