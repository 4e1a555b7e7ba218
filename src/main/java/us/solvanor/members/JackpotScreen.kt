/*
 * Draws the jackpot game from `UiState`. It shows a back link, then a loading line, a retry prompt
 * when no status loaded, or the jackpot, balance and roll cost with a roll button. Below that it
 * shows the last roll's result, a status message and up to ten history rows. The screen keeps no
 * state. Actions go out through the `onBack`, `onRoll` and `onReload` callbacks, and the view
 * changes only with a new `UiState`. The file also defines `AmountCard` and `formatMoney`, which
 * the double-or-nothing screen uses too.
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
fun JackpotScreen(
    ui: UiState,
    onBack: () -> Unit,
    onRoll: () -> Unit,
    onReload: () -> Unit,
) {
    // Held in a local `val` so the `else` branch can smart-cast it to non-null.
    val status = ui.jackpotStatus
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            TextButton(onClick = onBack, content = jackpotBackButton)
        }

        Text("🎲 Jackpot", style = MaterialTheme.typography.headlineMedium)

        // The load error itself is the jackpotMessage shown further down, so it is not repeated
        // here.
        when {
            // Checked first, so a reload hides the amount cards and the roll button even when an
            // older status is still set.
            ui.loading -> Text("Loading…", fontWeight = FontWeight.Bold)
            status == null -> {
                Text("Could not load the jackpot status.", color = MaterialTheme.colorScheme.error)
                Button(onClick = onReload, modifier = Modifier.fillMaxWidth(), content = jackpotRetryButton)
            }
            else -> {
                // Three identical cards that differ only in title and amount.
                AmountCard("Jackpot", status.jackpot)
                AmountCard("Your balance", status.balance)
                AmountCard("Roll cost", status.rollCost)
                // The roll is allowed only while no roll is in flight and the balance covers the
                // cost. A balance of 4.99 against a cost of 5.00 disables it; a balance of exactly
                // 5.00 enables it.
                Button(
                    onClick = onRoll,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !ui.jackpotRolling && status.balance >= status.rollCost,
                ) {
                    // The label shows the cost. For example, a `rollCost` of 2.5 reads "Roll (2.50
                    // $)".
                    Text("Roll (" + formatMoney(status.rollCost) + ")")
                }
            }
        }

        // Shown whenever `jackpotResult` is set, independent of the load state above.
        ui.jackpotResult?.let { r ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    // The rolled number is drawn large: primary color on a win, the muted
                    // `onSurfaceVariant` on a loss rather than the error color.
                    Text(r.roll.toString(), fontSize = 48.sp, fontWeight = FontWeight.Bold,
                        color = if (r.won) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant)
                    Text(r.message, style = MaterialTheme.typography.bodyMedium)
                    // The `+` is always prepended, so a roll that pays 0.0 shows "+0.00 $".
                    Text("+" + formatMoney(r.payout), fontSize = 28.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // Primary color when `jackpotSuccess` is true, error color otherwise.
        ui.jackpotMessage?.let {
            Text(it, color = if (ui.jackpotSuccess) MaterialTheme.colorScheme.primary
                             else MaterialTheme.colorScheme.error)
        }

        // Skipped when there is no status or its history is empty. Only the first ten rows, in
        // received order, are drawn.
        status?.takeIf { it.history.isNotEmpty() }?.let { s ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    Text("Recent history", style = MaterialTheme.typography.labelLarge)
                    s.history.take(10).forEach { row ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp),
                            horizontalArrangement = Arrangement.SpaceBetween) {
                            // Each row spreads roll number, roll time and payout across the width
                            // with `SpaceBetween`.
                            Text(row.rollNumber.toString(),
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colorScheme.primary)
                            Text(row.rolledAt, style = MaterialTheme.typography.bodySmall)
                            Text("+" + formatMoney(row.payout), fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}

/**
 * A full-width card with a small title over the amount, formatted by `formatMoney` in large bold
 * type.
 */
@Composable
internal fun AmountCard(title: String, amount: Double) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text(title, style = MaterialTheme.typography.labelLarge)
            Text(formatMoney(amount), fontSize = 28.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Two decimals in the default locale, e.g. 0.1 gives "0.10 $"; the jackpot and double-or-nothing
 * screens share it.
 */
internal fun formatMoney(v: Double): String = String.format("%.2f $", v)
