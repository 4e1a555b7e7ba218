/*
 * Draws the login, two-factor, dashboard, register and deposit screens. The only state these
 * screens hold is the text typed into their fields, kept with `rememberSaveable` so it survives
 * recomposition and activity recreation. Everything else is read from `UiState`, and submitting
 * sends the field text out through a callback, so the caller decides what happens and when the
 * screen changes. Flags in `UiState` such as `loading`, `registering` and `verifying` disable the
 * matching submit buttons. Error messages use the error color and notices use the primary color.
 * The deposit screen also copies and pastes through the clipboard, draws a QR code and opens a
 * wallet app with an `ACTION_VIEW` intent.
 */
package us.solvanor.members

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

@Composable
fun LoginScreen(
    ui: UiState,
    onLogin: (String, String) -> Unit,
    onRegister: () -> Unit,
) {
    // Both fields start empty. Their text is saved into the activity's saved state, so it survives
    // rotation.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Welcome back", style = MaterialTheme.typography.headlineMedium)

        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            modifier = Modifier.fillMaxWidth(),
            label = ComposableSingletonsScreens.emailLabel,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
        )
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier.fillMaxWidth(),
            label = ComposableSingletonsScreens.passwordLabel,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
        )

        // Email and password are passed exactly as typed, with no trimming or checks here. The
        // button is disabled while `ui.loading` is true.
        Button(
            onClick = { onLogin(email, password) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !ui.loading,
        ) { Text("Sign in") }
        TextButton(onClick = onRegister, content = ComposableSingletonsScreens.createAccountButton)

        // The error message and the info notice can both appear at once, with the error above.
        ui.message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        ui.info?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
    }
}

@Composable
fun TwoFactorScreen(
    ui: UiState,
    onVerify: (String) -> Unit,
    onResend: () -> Unit,
    onBack: () -> Unit,
) {
    // The code is passed to `onVerify` exactly as typed. This screen does not check its length or
    // characters.
    var code by rememberSaveable { mutableStateOf("") }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Two-step verification", style = MaterialTheme.typography.headlineMedium)
        // The line about the sent code appears only when `emailHint` is set.
        ui.emailHint?.let { Text("We sent a code to $it", style = MaterialTheme.typography.bodySmall) }

        OutlinedTextField(
            value = code,
            onValueChange = { code = it },
            modifier = Modifier.fillMaxWidth(),
            label = ComposableSingletonsScreens.codeLabel,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )

        Button(
            onClick = { onVerify(code) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !ui.loading,
        ) { Text("Verify") }
        TextButton(onClick = onResend, content = ComposableSingletonsScreens.resendCodeButton)
        TextButton(onClick = onBack, content = ComposableSingletonsScreens.backToSignInButton)

        ui.message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        ui.info?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
    }
}

@Composable
fun HomeScreen(
    ui: UiState,
    onDeposit: () -> Unit,
    onProfile: () -> Unit,
    onSwap: () -> Unit,
    onWheel: () -> Unit,
    onLucky: () -> Unit,
    onWithdraw: () -> Unit,
    onTradingProfits: () -> Unit,
    onJackpot: () -> Unit,
    onDoubleOrNothing: () -> Unit,
    onCoins: () -> Unit,
    onRefresh: () -> Unit,
    onLogout: () -> Unit,
) {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Dashboard", style = MaterialTheme.typography.headlineMedium)
        Text(ui.email, style = MaterialTheme.typography.bodySmall)

        // The balance is shown as the server sent it.
        when {
            ui.loading -> Text("Loading…", fontWeight = FontWeight.Bold)
            // `Balance` is printed through the string template, so its own `toString` decides the
            // digits. When not loading and `balance` is null, no balance line is drawn.
            ui.balance != null -> Text("Balance: ${ui.balance} USD", fontWeight = FontWeight.Bold)
        }

        ui.message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        ui.info?.let { Text(it, color = MaterialTheme.colorScheme.primary) }

        // Each feature button only fires its callback. The order of these lines is the order shown
        // on screen.
        Button(onClick = onDeposit, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsScreens.depositButton)
        Button(onClick = onProfile, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsScreens.profileButton)
        Button(onClick = onSwap, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsScreens.swapButton)
        Button(onClick = onWheel, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsScreens.wheelButton)
        Button(onClick = onLucky, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsScreens.luckyButton)
        Button(onClick = onWithdraw, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsScreens.withdrawButton)
        Button(onClick = onTradingProfits, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsScreens.tradingProfitsButton)
        Button(onClick = onJackpot, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsScreens.jackpotButton)
        Button(onClick = onDoubleOrNothing, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsScreens.doubleOrNothingButton)
        Button(onClick = onCoins, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsScreens.coinsButton)

        // Refresh and sign-out stay enabled while loading, unlike the submit buttons on the other
        // screens.
        OutlinedButton(onClick = onRefresh, modifier = Modifier.fillMaxWidth()) { Text("Refresh") }
        TextButton(onClick = onLogout, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsScreens.signOutButton)
    }
}

@Composable
fun RegisterScreen(
    ui: UiState,
    onRegister: (String, Int) -> Unit,
    onBack: () -> Unit,
) {
    // `referral` only ever holds digits, because its `onValueChange` filters out every other
    // character.
    var email by rememberSaveable { mutableStateOf("") }
    var referral by rememberSaveable { mutableStateOf("") }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        TextButton(onClick = onBack, content = ComposableSingletonsScreens.backButton)
        Text("Register", style = MaterialTheme.typography.headlineMedium)

        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            modifier = Modifier.fillMaxWidth(),
            label = ComposableSingletonsScreens.emailLabel,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
        )
        // Digits only; an empty (or out of range) number is sent as 0, meaning no referrer.
        OutlinedTextField(
            value = referral,
            onValueChange = { referral = it.filter(Char::isDigit) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Referral number (optional)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )

        // For example, "42" sends 42, an empty field sends 0, and "99999999999" sends 0 because
        // `toIntOrNull` gives null past `Int` range.
        Button(
            onClick = { onRegister(email, referral.toIntOrNull() ?: 0) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !ui.registering,
        ) { Text("Create account") }

        // The color follows `registerSuccess`: primary when true, error otherwise.
        ui.registerMessage?.let {
            Text(
                it,
                color = if (ui.registerSuccess) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.error,
            )
        }
    }
}

/**
 * This list sets the display order. `chunked(4)` below puts BTC, ETH, LTC and SOL on the first row
 * and BNB, BCH and TRX on the second.
 */
private val DEPOSIT_CHAINS = listOf("BTC", "ETH", "LTC", "SOL", "BNB", "BCH", "TRX")

@Composable
fun DepositScreen(
    ui: UiState,
    onBack: () -> Unit,
    onSelectChain: (String) -> Unit,
    onReserve: (String) -> Unit,
    onVerify: (String) -> Unit,
) {
    // These fields have no key, so they keep their text while the screen stays composed, including
    // when a new chain or intent arrives.
    var amount by rememberSaveable { mutableStateOf("") }
    var txHash by rememberSaveable { mutableStateOf("") }
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        TextButton(onClick = onBack, content = ComposableSingletonsScreens.backButton)
        Text("Deposit crypto", style = MaterialTheme.typography.headlineMedium)

        Text("Network", fontWeight = FontWeight.Bold)
        // Two rows so all seven chains fit on a phone's width; the selected one is bold.
        DEPOSIT_CHAINS.chunked(4).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                row.forEach { chain ->
                    TextButton(onClick = { onSelectChain(chain) }) {
                        // Bold compares each chain with `ui.chain`. Tapping only calls
                        // `onSelectChain`; the highlight moves once the caller updates `ui.chain`.
                        Text(chain, fontWeight = if (chain == ui.chain) FontWeight.Bold else FontWeight.Normal)
                    }
                }
            }
        }

        OutlinedTextField(
            value = amount,
            onValueChange = { amount = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Amount (${ui.chain})") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        // The amount goes out as raw text; turning it into a number is left to `onReserve`.
        Button(
            onClick = { onReserve(amount) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !ui.loading,
        ) { Text("Reserve") }

        ui.message?.let { Text(it, color = MaterialTheme.colorScheme.error) }

        // `intent` here is the deposit reservation from `UiState`, not an Android `Intent`. The
        // Android one is built inline further down.
        ui.intent?.let { intent ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Send exactly ${intent.amount} ${intent.chain} to:", style = MaterialTheme.typography.labelLarge)
                    Text(intent.address, fontWeight = FontWeight.Bold)
                    Text("Expires: ${intent.expiresAt}", style = MaterialTheme.typography.bodySmall)
                }
            }

            // The encoder rejects empty content, so no QR code is drawn without a payment URI.
            if (intent.paymentUri.isNotEmpty()) {
                // `remember` is keyed on the URI, so the QR bitmap is generated once per URI
                // rather than on every recomposition.
                val qr = remember(intent.paymentUri) { qrBitmap(intent.paymentUri).asImageBitmap() }
                Image(
                    bitmap = qr,
                    contentDescription = "QR code",
                    modifier = Modifier.size(240.dp).align(Alignment.CenterHorizontally),
                )
            }

            // The amount and the address are copied as the same strings shown in the card.
            OutlinedButton(
                onClick = { clipboard.setText(AnnotatedString(intent.amount)) },
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsScreens.copyAmountButton,
            )
            OutlinedButton(
                onClick = { clipboard.setText(AnnotatedString(intent.address)) },
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsScreens.copyAddressButton,
            )
            OutlinedButton(
                onClick = {
                    try {
                        // If no installed app handles the URI, `startActivity` throws
                        // `ActivityNotFoundException`. The catch below swallows it and nothing
                        // else happens.
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(intent.paymentUri)))
                    } catch (e: ActivityNotFoundException) {
                        // No wallet app handles the URI; the address and amount can still be copied.
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsScreens.openWalletButton,
            )

            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = txHash,
                    onValueChange = { txHash = it },
                    modifier = Modifier.weight(1f),
                    label = ComposableSingletonsScreens.txHashLabel,
                    singleLine = true,
                )
                // Paste replaces the whole field with the clipboard text. When the clipboard holds
                // no text, `getText` returns null and the field keeps its current value.
                TextButton(
                    onClick = { clipboard.getText()?.text?.let { txHash = it } },
                    content = ComposableSingletonsScreens.pasteButton,
                )
            }
            // The button is disabled during verification and its label changes to "Verifying…" so
            // a second tap cannot start another check.
            Button(
                onClick = { onVerify(txHash) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !ui.verifying,
            ) { Text(if (ui.verifying) "Verifying…" else "Verify") }
        }

        // Outside the intent block: a successful verification clears the intent.
        ui.verifyMessage?.let {
            // The color follows `verifySuccess`: primary when true, error otherwise.
            Text(
                it,
                color = if (ui.verifySuccess) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.error,
            )
        }
    }
}
