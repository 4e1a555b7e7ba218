/*
 * Renders a coin-trading screen entirely from the UiState passed in, and sends every user action
 * back out through callbacks: back, buy with the typed amount, sell by position id, and reload.
 * The body picks one of three views: a loading line, an error with a retry button when no status
 * is present, or the full view. The full view has price and balance cards, a buy form, purchase
 * feedback and the first ten open positions with sell buttons. The only local state is the
 * buy-amount text. Everything else is read again from ui on each recomposition, so the caller owns
 * every change.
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.saveable.rememberSaveable

/**
 * onBuy receives the raw digit string rather than a number, so the caller must parse it. onSell
 * receives the position's transacid.
 */
@Composable
fun CoinsScreen(
    ui: UiState,
    onBack: () -> Unit,
    onBuy: (String) -> Unit,
    onSell: (Int) -> Unit,
    onReload: () -> Unit,
) {
    val status = ui.coinStatus
    // Kept as text so the field can be empty while editing. It starts at "1" so the Buy button is
    // enabled at first, and rememberSaveable keeps the value across configuration changes.
    var buyAmount by rememberSaveable { mutableStateOf("1") }

    // verticalScroll comes before padding, so the 24dp padding sits inside the scrolling content
    // and scrolls with it.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            TextButton(onClick = onBack) { Text("Back to the dashboard") }
        }

        // When status is null (while loading or after a failed load), the heading uses the fixed
        // label instead of the status symbol.
        Text("\uD83D\uDCB0 ${status?.symbol ?: "SolvaNor"} Coins", style = MaterialTheme.typography.headlineMedium)
        Text(
            "Buy coins from the SolvaNor Exchange. The price rises as more coins are bought (logarithmic market cap).",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // Loading is tested first, so no status is shown during a load even if one is present. The
        // error branch is reached only when not loading and status is null.
        when {
            ui.loading -> Text("Loading\u2026", fontWeight = FontWeight.Bold)
            status == null -> {
                Text("Could not load the coin status.", color = MaterialTheme.colorScheme.error)
                // coinMessage is shown here as well as in the full view, so a load failure can
                // carry its reason.
                ui.coinMessage?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                Button(onClick = onReload, modifier = Modifier.fillMaxWidth()) { Text("Try again") }
            }
            else -> {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text("Current price per coin", style = MaterialTheme.typography.labelLarge)
                        // "%.6f".format uses the default locale, so the decimal separator can be a
                        // comma on some devices. This holds for every formatted amount below.
                        Text("${"%.6f".format(status.pricePerCoin)} USD", fontSize = 24.sp, fontWeight = FontWeight.Bold)
                        Text(
                            "Circulation: ${"%.2f".format(status.circulation)} coins",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }

                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text("Your USD balance", style = MaterialTheme.typography.labelLarge)
                        Text("${"%.2f".format(status.balance)} USD", fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        Text("Your coins: ${"%.2f".format(status.coinsBalance)}", style = MaterialTheme.typography.bodySmall)
                        Text(
                            "Available market cap: ${"%.2f".format(status.marketCapUsd)} USD",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        // maxBuy and maxSell are inserted as they are, without the decimal
                        // formatting used for the other amounts.
                        Text(
                            "You can buy up to ${status.maxBuy} coins \u00b7 sell up to ${status.maxSell}",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }

                // The filter keeps only digits, so decimals and signs can't be entered: typing or
                // pasting "1.5" becomes "15", and "-2" becomes "2". Clearing the field leaves an
                // empty string.
                OutlinedTextField(
                    value = buyAmount,
                    onValueChange = { buyAmount = it.filter { ch -> ch.isDigit() } },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("How many coins do you want to buy?") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )

                // Enabled only when no purchase is running and the text parses to at least 1. ""
                // and "0" give 0, and a value too large for Int such as "3000000000" makes
                // toIntOrNull return null, which also becomes 0, so all of these disable the
                // button.
                Button(
                    onClick = { onBuy(buyAmount) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !ui.coinBuying && (buyAmount.toIntOrNull() ?: 0) >= 1,
                ) { Text(if (ui.coinBuying) "Buying\u2026" else "Buy") }

                // The result card depends only on coinResult being non-null, so it can show
                // together with coinMessage below it.
                ui.coinResult?.let { result ->
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text(result.message, style = MaterialTheme.typography.bodyMedium)
                            Text(
                                "New price: ${"%.6f".format(result.newPrice)} USD",
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Text(
                                "New circulation: ${"%.2f".format(result.newCirculation)}",
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
                // The same message text is colored by coinSuccess: primary for success, error
                // otherwise.
                ui.coinMessage?.let { msg ->
                    Text(
                        msg,
                        color = if (ui.coinSuccess) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                    )
                }

                // The card is left out when there are no positions, and take(10) shows at most the
                // first ten in list order.
                if (status.openPositions.isNotEmpty()) {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text("Open positions", style = MaterialTheme.typography.labelLarge)
                            status.openPositions.take(10).forEach { p ->
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Column {
                                        Text("#${p.transacid} (${p.txDate})", style = MaterialTheme.typography.bodySmall)
                                        Text(
                                            "${"%.2f".format(p.amount)} coins \u00b7 ${"%.2f".format(p.amountUsd)} USD paid",
                                            style = MaterialTheme.typography.bodySmall,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        )
                                    }
                                    // Each button sells the whole position by its transacid. Its
                                    // enabled state doesn't depend on coinBuying.
                                    Button(onClick = { onSell(p.transacid) }) { Text("Sell") }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
