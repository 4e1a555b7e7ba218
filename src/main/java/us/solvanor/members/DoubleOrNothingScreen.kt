/*
 * Draws the double-or-nothing game from `UiState`. It shows a back link, then one of three things:
 * a loading line, a retry prompt when no status has loaded, or the balance, win rate and one bet
 * button per allowed amount. Below that it shows the last play's result, a status message and up
 * to ten history rows. The screen keeps no state of its own. Each button only calls the callback
 * it was given, and what is drawn changes only when the caller supplies a new `UiState`.
 */
package us.solvanor.members

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun DoubleOrNothingScreen(
    ui: UiState,
    onBack: () -> Unit,
    onPlay: (Double) -> Unit,
    onReload: () -> Unit,
) {
    // Copied to a local `val` so Kotlin can smart-cast it to non-null in the `else` branch and
    // reuse the same value in the history block.
    val status = ui.donStatus
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            TextButton(onClick = onBack, content = doubleOrNothingBackButton)
        }

        Text("🎯 Double or Nothing", style = MaterialTheme.typography.headlineMedium)

        // The load error itself is the donMessage shown further down, so it is not repeated here.
        when {
            // Loading is checked first. While `ui.loading` is true, the balance, win rate and bet
            // buttons are hidden even if a status is already present.
            ui.loading -> Text("Loading…", fontWeight = FontWeight.Bold)
            status == null -> {
                Text("Could not load the Double or Nothing status.", color = MaterialTheme.colorScheme.error)
                Button(onClick = onReload, modifier = Modifier.fillMaxWidth(), content = doubleOrNothingRetryButton)
            }
            else -> {
                AmountCard("Your balance", status.balance)
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp)) {
                        Text("Win rate", style = MaterialTheme.typography.labelLarge)
                        // The win rate is printed as received with `%` appended and no rounding.
                        // For example, 48.5 shows as "48.5%".
                        Text("${status.winRate}%", fontSize = 28.sp, fontWeight = FontWeight.Bold)
                    }
                }
                // One button per allowed amount, in list order. For example, `allowedBets` [1.0,
                // 5.0] gives "Bet 1.00 $" and "Bet 5.00 $". Every button is disabled while
                // `donPlaying` is true, so no bet can be tapped during a play.
                status.allowedBets.forEach { bet ->
                    Button(
                        onClick = { onPlay(bet) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !ui.donPlaying,
                    ) { Text("Bet " + formatMoney(bet)) }
                }
            }
        }

        // The result card depends only on `donResult`, not on the status branch above. It can
        // therefore still appear while loading or after a failed reload.
        ui.donResult?.let { r ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    // The win or loss headline uses the primary color on a win and the error color
                    // on a loss.
                    Text(if (r.won) "🎉 You won!" else "😔 You lost", fontSize = 28.sp, fontWeight = FontWeight.Bold,
                        color = if (r.won) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error)
                    Text("Draw: ${r.draw}", style = MaterialTheme.typography.bodyMedium)
                    Text("New balance: " + formatMoney(r.newBalance), fontWeight = FontWeight.Bold)
                    Text(r.message, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }

        // The color follows `donSuccess`, primary when true and error otherwise, so the same slot
        // reports either outcome.
        ui.donMessage?.let {
            Text(it, color = if (ui.donSuccess) MaterialTheme.colorScheme.primary
                             else MaterialTheme.colorScheme.error)
        }

        // Shown only when a status exists and has at least one row. `take(10)` keeps the first ten
        // in the order received, so a list of 25 shows rows 1 to 10.
        status?.takeIf { it.history.isNotEmpty() }?.let { s ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    Text("Recent history", style = MaterialTheme.typography.labelLarge)
                    s.history.take(10).forEach { row ->
                        Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                Text(row.date, style = MaterialTheme.typography.bodySmall)
                                Text(formatMoney(row.amount), fontWeight = FontWeight.Bold)
                            }
                            // Each row's comment sits under its date and amount in the muted
                            // variant color.
                            Text(row.comments, style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                }
            }
        }
    }
}

