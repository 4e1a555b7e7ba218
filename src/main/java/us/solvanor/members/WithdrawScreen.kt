/*
 * Renders a withdrawal form in Jetpack Compose from a UiState snapshot. The only local state is
 * the typed USD amount; chain selection, address edits, submission and reload all go out through
 * callbacks, and the caller is expected to update UiState so the screen recomposes. The body shows
 * one of three branches: a loading line, an error panel with a retry button when no status is
 * present, or the full form with balance, network list, inputs, feedback message, submit button
 * and recent history.
 */
package us.solvanor.members

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Lets a member pick a network, enter an amount and address, and request a withdrawal. */
@Composable
fun WithdrawScreen(
    ui: UiState,
    onBack: () -> Unit,
    onSetChain: (String) -> Unit,
    onSetAddress: (String) -> Unit,
    onSubmit: (String) -> Unit,
    onReload: () -> Unit,
) {
    // Copying the property into a local val lets the else branch below use status as non-null
    // after the null check.
    val status = ui.withdrawStatus
    // rememberSaveable keeps the typed amount across recompositions and configuration changes. The
    // text is never parsed here and is handed to onSubmit exactly as typed.
    var usdToWithdraw by rememberSaveable { mutableStateOf("") }

    // The column scrolls so that a long network list plus the history card still fit on small
    // screens.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            TextButton(onClick = onBack) { Text("Back") }
        }
        Text("💸 Withdraw funds", style = MaterialTheme.typography.headlineMedium)
        Text(
            "Withdrawals are processed manually, up to 48h.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // Branches are checked in order, so while ui.loading is true the loading text shows even
        // if a status from an earlier load exists.
        when {
            ui.loading -> Text("Loading…", fontWeight = FontWeight.Bold)
            status == null -> {
                Text("Could not load the withdraw status.", color = MaterialTheme.colorScheme.error)
                // Any withdraw message is shown under the error, so the caller can put the load
                // failure reason there.
                ui.withdrawMessage?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                Button(onClick = onReload, modifier = Modifier.fillMaxWidth()) {
                    Text("Try again")
                }
            }
            else -> {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text("Available balance", style = MaterialTheme.typography.labelLarge)
                        // The format uses the default locale and rounds to two decimals, so a
                        // balance of 12.345 shows as "12.35 USD", or with a comma separator in
                        // some locales.
                        Text("%.2f USD".format(status.balance), fontSize = 28.sp, fontWeight = FontWeight.Bold)
                    }
                }

                Text("Network", fontWeight = FontWeight.Bold)
                status.chains.forEach { chain ->
                    val isSelected = chain.symbol == ui.withdrawChain
                    // One card per chain, in the order of status.chains. A chain counts as
                    // selected when its symbol equals ui.withdrawChain.
                    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(12.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top,
                        ) {
                            Text(chain.label, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal)
                            // Disabled chains cannot be tapped. The selected chain stays tappable
                            // and sends its own symbol again.
                            TextButton(onClick = { onSetChain(chain.symbol) }, enabled = chain.enabled) {
                                Text(
                                    when {
                                        isSelected -> "Selected"
                                        chain.enabled -> "Select"
                                        else -> "Disabled"
                                    },
                                )
                            }
                        }
                    }
                }

                // The Decimal keyboard only changes the soft keyboard, so any text can still be
                // entered, for example by pasting.
                OutlinedTextField(
                    value = usdToWithdraw,
                    onValueChange = { usdToWithdraw = it },
                    label = { Text("Amount in USD (min ${"%.2f".format(status.minWithdrawUsd)})") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Address edits are not held locally; the field shows ui.withdrawAddress and each
                // change goes to onSetAddress.
                OutlinedTextField(
                    value = ui.withdrawAddress,
                    onValueChange = onSetAddress,
                    label = { Text("Wallet address for ${ui.withdrawChain}") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )

                // The same message slot reports both outcomes, and withdrawSuccess picks the
                // colour: primary for success, error otherwise.
                ui.withdrawMessage?.let { message ->
                    Text(
                        message,
                        color =
                            if (ui.withdrawSuccess) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.error
                            },
                    )
                }

                // The button is disabled while ui.withdrawing is true, which blocks repeat taps
                // during a pending request.
                Button(
                    onClick = { onSubmit(usdToWithdraw) },
                    enabled = !ui.withdrawing,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(if (ui.withdrawing) "Submitting…" else "Proceed withdrawal")
                }

                // The history card is left out entirely when the list is empty.
                if (status.history.isNotEmpty()) {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text("Recent withdrawals", style = MaterialTheme.typography.labelLarge)
                            // take(10) keeps at most the first ten entries in list order, so a
                            // history of 25 shows entries 1 to 10.
                            status.history.take(10).forEach { withdrawal ->
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    Text(withdrawal.chain, style = MaterialTheme.typography.bodySmall)
                                    Text("%.2f USD".format(withdrawal.amount), fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
