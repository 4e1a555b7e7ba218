/*
 * Holds the fixed text for labels and button contents on the login, two-factor, home, register and
 * deposit screens, each as a Compose lambda passed into a slot. The receiver type follows the slot
 * it fills. `RowScope` lambdas go into the content of `Button`, `OutlinedButton` and `TextButton`,
 * which lay their children out in a row. Plain lambdas go into `OutlinedTextField` labels.
 */
package us.solvanor.members

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda captures no state, so it is built once here and shared. Recomposition then passes
 * the same instance rather than allocating a new one each time.
 */
internal object ComposableSingletonsScreens {
    /**
     * Both the login and the register email fields use this one label, so editing it changes both
     * screens.
     */
    val emailLabel: @Composable () -> Unit = { Text("Email") }
    val passwordLabel: @Composable () -> Unit = { Text("Password") }
    val createAccountButton: @Composable RowScope.() -> Unit = { Text("Create an account") }
    /**
     * Used only by the two-factor code field. The text is a hint: nothing in that field limits
     * input to six digits.
     */
    val codeLabel: @Composable () -> Unit = { Text("6-digit code") }
    val resendCodeButton: @Composable RowScope.() -> Unit = { Text("Resend code") }
    val backToSignInButton: @Composable RowScope.() -> Unit = { Text("Back to sign in") }
    val depositButton: @Composable RowScope.() -> Unit = { Text("Deposit crypto") }
    val profileButton: @Composable RowScope.() -> Unit = { Text("My profile") }
    val swapButton: @Composable RowScope.() -> Unit = { Text("Swap assets") }
    /**
     * Labels are fixed literals with no string resources, so every locale sees the same text.
     */
    val wheelButton: @Composable RowScope.() -> Unit = { Text("🎡 Wheel of Fortune") }
    val luckyButton: @Composable RowScope.() -> Unit = { Text("🎲 Lucky Number") }
    val withdrawButton: @Composable RowScope.() -> Unit = { Text("💸 Withdraw funds") }
    val tradingProfitsButton: @Composable RowScope.() -> Unit = { Text("📈 Trading profits") }
    val jackpotButton: @Composable RowScope.() -> Unit = { Text("🎲 Jackpot") }
    val doubleOrNothingButton: @Composable RowScope.() -> Unit = { Text("🎯 Double or Nothing") }
    val coinsButton: @Composable RowScope.() -> Unit = { Text("💰 SolvaNor Coins") }
    val signOutButton: @Composable RowScope.() -> Unit = { Text("Sign out") }
    /**
     * The register and deposit screens share this back link.
     */
    val backButton: @Composable RowScope.() -> Unit = { Text("← Back") }
    val copyAmountButton: @Composable RowScope.() -> Unit = { Text("Copy amount") }
    val copyAddressButton: @Composable RowScope.() -> Unit = { Text("Copy address") }
    val openWalletButton: @Composable RowScope.() -> Unit = { Text("Open in my wallet") }
    val txHashLabel: @Composable () -> Unit = { Text("Transaction hash") }
    val pasteButton: @Composable RowScope.() -> Unit = { Text("Paste") }
}
