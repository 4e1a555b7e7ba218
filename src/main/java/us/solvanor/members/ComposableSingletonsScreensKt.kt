package us.solvanor.members

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda captures no state, so it is built once here and shared. Recomposition then passes
 * the same instance rather than allocating a new one each time.
 */
internal object ComposableSingletonsScreensKt {
    val `lambda$511698899`: @Composable () -> Unit = { Text("Email") }
    val `lambda$-33194870`: @Composable () -> Unit = { Text("Password") }
    val `lambda$-1287546634`: @Composable RowScope.() -> Unit = { Text("Create an account") }
    val `lambda$-151176208`: @Composable () -> Unit = { Text("6-digit code") }
    val `lambda$-1552632877`: @Composable RowScope.() -> Unit = { Text("Resend code") }
    val `lambda$1266798474`: @Composable RowScope.() -> Unit = { Text("Back to sign in") }
    val `lambda$-1024358235`: @Composable RowScope.() -> Unit = { Text("Deposit crypto") }
    val `lambda$12469987`: @Composable RowScope.() -> Unit = { Text("My profile") }
    val `lambda$-2085836053`: @Composable RowScope.() -> Unit = { Text("Swap assets") }
    /**
     * Labels are fixed literals with no string resources, so every locale sees the same text.
     */
    val `lambda$-1835734774`: @Composable RowScope.() -> Unit = { Text("🎡 Wheel of Fortune") }
    val `lambda$-1585633495`: @Composable RowScope.() -> Unit = { Text("🎲 Lucky Number") }
    val `lambda$-1335532216`: @Composable RowScope.() -> Unit = { Text("💸 Withdraw funds") }
    val `lambda$-1085430937`: @Composable RowScope.() -> Unit = { Text("📈 Trading profits") }
    val `lambda$-835329658`: @Composable RowScope.() -> Unit = { Text("🎲 Jackpot") }
    val `lambda$-585228379`: @Composable RowScope.() -> Unit = { Text("🎯 Double or Nothing") }
    val `lambda$-335127100`: @Composable RowScope.() -> Unit = { Text("💰 SolvaNor Coins") }
    val `lambda$1565172536`: @Composable RowScope.() -> Unit = { Text("Sign out") }
    val `lambda$-979407868`: @Composable RowScope.() -> Unit = { Text("← Back") }
    val `lambda$175723725`: @Composable RowScope.() -> Unit = { Text("Copy amount") }
    val `lambda$1323917508`: @Composable RowScope.() -> Unit = { Text("Copy address") }
    val `lambda$865281989`: @Composable RowScope.() -> Unit = { Text("Open in my wallet") }
    val `lambda$1370986893`: @Composable () -> Unit = { Text("Transaction hash") }
    val `lambda$-746714167`: @Composable RowScope.() -> Unit = { Text("Paste") }
}
