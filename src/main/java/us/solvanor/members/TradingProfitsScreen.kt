/*
 * Renders a scrollable screen of the user's credited trading profits from a UiState snapshot, and
 * keeps no state of its own except the scroll position. The caller owns all loading: the screen
 * only reads tpStatus, tpLoading, tpMessage and tpPage, and reports the user's intent through
 * onBack, onReload and onLoadPage with a start offset. The status card, loading text, error with
 * retry and paged list each appear on their own, depending on which fields are set, so an already
 * loaded page stays on screen while the next one loads.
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
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun TradingProfitsScreen(
    ui: UiState,
    onBack: () -> Unit,
    onLoadPage: (Int) -> Unit,
    onReload: () -> Unit
) {
    // Because padding comes after verticalScroll in the chain, the 24dp inset belongs to the
    // scrolled content and moves with it.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth()) {
            TextButton(onClick = onBack) { Text("← Back") }
        }
        Text("📈 Trading profits", style = MaterialTheme.typography.headlineMedium)
        Text(
            "These are the funds we have credited to your account balance from our trading profits.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )

        // The rate card and formula note depend only on tpStatus, not on page loading, so they can
        // show before any rows arrive; mpr is formatted to two decimals in the default locale,
        // e.g. 1.5 shows as "1.50 %".
        ui.tpStatus?.let { s ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Monthly Percentage Rate", style = MaterialTheme.typography.labelLarge)
                    Text(
                        "${"%.2f".format(s.mpr)} %",
                        fontSize = 28.sp, fontWeight = FontWeight.Bold
                    )
                    if (s.txDate.isNotBlank()) {
                        Text("for ${s.txDate}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
            Text(
                "Your monthly profit = MPR × average amount of your available assets during the month. " +
                    "The profit is credited at the beginning of the next month.",
                style = MaterialTheme.typography.bodySmall
            )
        }

        // The loading text only appears on the first load; once a page exists, loading is
        // signalled solely by the disabled paging buttons.
        if (ui.tpLoading && ui.tpPage == null) Text("Loading…", fontWeight = FontWeight.Bold)

        // The error and Retry only show when no page is loaded; if a page is already displayed,
        // tpMessage is not rendered and the old rows remain.
        ui.tpMessage?.let { msg ->
            if (ui.tpPage == null) {
                Text(msg, color = MaterialTheme.colorScheme.error)
                Button(onClick = onReload, modifier = Modifier.fillMaxWidth()) { Text("Retry") }
            }
        }

        ui.tpPage?.let { page ->
            if (page.rows.isEmpty()) {
                Text("No trading profits yet.", style = MaterialTheme.typography.bodySmall)
            } else {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        // A page count of 0 is shown as 1, so an empty count never reads "/ 0".
                        Text("Page ${page.page} / ${page.pages.coerceAtLeast(1)}", style = MaterialTheme.typography.labelLarge)
                        Text("${page.total} entries", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        for (row in page.rows) {
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                // weight(1f) gives the date and comment column all leftover width,
                                // which keeps the amount pinned to the right edge.
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(row.date, style = MaterialTheme.typography.bodySmall)
                                    if (row.comments.isNotBlank()) {
                                        Text(row.comments, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                    }
                                }
                                // Every amount gets a "+" prefix and two decimals, e.g. 12.5 shows
                                // as "+12.50 $".
                                Text(
                                    "+${"%.2f".format(row.amountUsd)} $",
                                    color = MaterialTheme.colorScheme.primary,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // The previous offset is start minus per, clamped at 0, e.g. start 10 with per
                    // 25 requests 0 rather than -15; both buttons are disabled while tpLoading is
                    // set.
                    OutlinedButton(
                        onClick = { onLoadPage((page.start - page.per).coerceAtLeast(0)) },
                        enabled = page.hasPrev && !ui.tpLoading
                    ) { Text("← Prev") }
                    // The next offset is start plus per with no upper clamp, so only hasNext keeps
                    // it in range, e.g. start 25 with per 25 requests 50.
                    OutlinedButton(
                        onClick = { onLoadPage(page.start + page.per) },
                        enabled = page.hasNext && !ui.tpLoading
                    ) { Text("Next →") }
                }
            }
        }
    }
}
