/*
 * Renders the lucky-number screen from a UiState snapshot and reports clicks through four
 * callbacks, keeping no state of its own beyond the scroll position. The caller owns all data: the
 * loading and rolling flags, the status with balance and history, the last result and the message
 * all come from ui, and a new UiState redraws the screen. A single when picks one action area, and
 * the result card, message, fixed payout table and history then follow in that order.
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

/**
 * Each callback fires only from a button click, so the caller decides what a roll, purchase or
 * reload does and sends the outcome back as a new UiState.
 */
@Composable
fun LuckyScreen(
    ui: UiState,
    onBack: () -> Unit,
    onRoll: () -> Unit,
    onBuyRoll: () -> Unit,
    onReload: () -> Unit,
) {
    val status = ui.luckyStatus
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            TextButton(onClick = onBack) { Text("← Back") }
        }

        Text("🎲 Lucky Number", style = MaterialTheme.typography.headlineMedium)
        Text("One roll per day — Good luck!", style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant)

        // Branch order sets priority: loading hides everything else, so loading=true with a null
        // status shows only Loading…. Rolling is reached only once status is non-null, which also
        // lets the later branches read status without a null check.
        when {
            ui.loading -> Text("Loading…", fontWeight = FontWeight.Bold)
            status == null -> {
                Text("Could not load the lucky status.", color = MaterialTheme.colorScheme.error)
                ui.luckyMessage?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                Button(onClick = onReload, modifier = Modifier.fillMaxWidth()) { Text("Reload") }
            }
            ui.luckyRolling -> Text("Rolling…", fontWeight = FontWeight.Bold)
            status.rolledToday -> {
                Text("✅ You have already rolled today. Come back tomorrow!",
                    style = MaterialTheme.typography.bodySmall)
                // The purchase button appears only when the balance covers the 0.15 price shown on
                // it; with a balance of 0.14 the user sees only the already-rolled notice.
                if (status.balance >= 0.15)
                    Button(onClick = onBuyRoll, modifier = Modifier.fillMaxWidth()) {
                        Text("Buy another roll (0.15 $)")
                    }
            }
            else -> Button(onClick = onRoll, modifier = Modifier.fillMaxWidth()) {
                Text("🎯 Roll (free)")
            }
        }

        ui.luckyResult?.let { r ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    // %05d zero-pads to five digits, so a roll of 42 shows as 00042; a roll of
                    // 10000 is drawn in the error colour instead of the primary one.
                    Text(String.format("%05d", r.roll), fontSize = 48.sp, fontWeight = FontWeight.Bold,
                        color = if (r.roll == 10000) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)
                    Text(r.message, style = MaterialTheme.typography.bodyMedium)
                    // %.2f keeps two decimals, so a payout of 2.5 reads +2.50 $.
                    Text("+" + String.format("%.2f", r.payout) + " $", fontSize = 28.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // luckySuccess decides the colour, so this one text slot shows both confirmations and
        // errors.
        ui.luckyMessage?.let {
            Text(it, color = if (ui.luckySuccess) MaterialTheme.colorScheme.primary
                             else MaterialTheme.colorScheme.error)
        }

        // Payout table
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp)) {
                Text("Daily payouts", style = MaterialTheme.typography.labelLarge)
                // These rows are fixed text, not read from status; their counts
                // 1+9+90+900+4000+5000 add up to 10000 out of 10000.
                PayoutRow("00000", "1/10000", "1000$")
                PayoutRow("00001-00009", "9/10000", "500$")
                PayoutRow("00010-00099", "90/10000", "200$")
                PayoutRow("00100-00999", "900/10000", "50$")
                PayoutRow("01000-04999", "4000/10000", "20$")
                PayoutRow("05000-09999", "5000/10000", "2.5$")
            }
        }

        // The card is skipped when status is null or its history is empty; otherwise only the
        // first ten entries are listed, in the order the list holds them.
        status?.takeIf { it.history.isNotEmpty() }?.let { s ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    Text("Recent history", style = MaterialTheme.typography.labelLarge)
                    s.history.take(10).forEach { row ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp),
                            horizontalArrangement = Arrangement.SpaceBetween) {
                            Text(String.format("%05d", row.rollNumber),
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colorScheme.primary)
                            Text("+" + String.format("%.2f", row.payout) + " $",
                                fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun PayoutRow(range: String, prob: String, prize: String) {
    // SpaceBetween pushes the range to the left and the prize to the right, with the probability
    // between them.
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.SpaceBetween) {
        Text(range, style = MaterialTheme.typography.bodySmall)
        Text(prob, style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(prize, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Bold)
    }
}
