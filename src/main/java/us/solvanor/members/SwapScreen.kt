/*
 * Renders an asset swap form from a caller-supplied UiState. The screen reads assets, selections,
 * progress and the result message from that state, and it reports user choices through callbacks
 * instead of changing the state itself. Only the typed amount is kept locally, and it goes to
 * onSwap as raw text.
 */
package us.solvanor.members

import androidx.compose.foundation.clickable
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

@Composable
fun SwapScreen(
    ui: UiState,
    onBack: () -> Unit,
    onSetFrom: (String) -> Unit,
    onSetTo: (String) -> Unit,
    onSwap: (String) -> Unit,
) {
    // rememberSaveable keeps the typed text across recomposition and configuration changes. The
    // text is never parsed or checked on this screen.
    var swapAmount by rememberSaveable { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        TextButton(onClick = onBack) { Text("← Back") }
        Text("Swap assets", style = MaterialTheme.typography.headlineMedium)
        Text(
            "Exchange one asset against another at the server-side rate.",
            style = MaterialTheme.typography.bodySmall,
        )

        if (ui.loading) {
            Text("Loading assets…")
            // This leaves only the Column content lambda, so nothing below this point is drawn
            // while loading, including the Swap button.
            return@Column
        }

        Text("From", fontWeight = FontWeight.Bold)
        // The From list offers only held assets, but the highlight follows ui.swapFrom even if
        // that symbol is not among them.
        AssetPicker(ui.assets.filter { it.held }, ui.swapFrom, onSetFrom)

        // The lookup searches the full asset list. If no symbol matches, the balance line is
        // simply omitted.
        val fromAsset = ui.assets.firstOrNull { it.symbol == ui.swapFrom }
        if (fromAsset != null) {
            Text(
                "Balance: ${formatAmount(fromAsset.balance)} ${fromAsset.symbol}",
                style = MaterialTheme.typography.bodySmall,
            )
        }

        OutlinedTextField(
            value = swapAmount,
            onValueChange = { swapAmount = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Amount") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )

        Text("To", fontWeight = FontWeight.Bold)
        // The current source symbol is removed from the To choices. This does not stop ui.swapTo
        // from already equalling ui.swapFrom, so the button check below still compares them.
        AssetPicker(ui.assets.filter { it.symbol != ui.swapFrom }, ui.swapTo, onSetTo)

        // A success message is shown bold in the primary color, and any other message is shown in
        // the error color.
        ui.swapMessage?.let {
            Text(
                it,
                color = if (ui.swapSuccess) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.error,
                fontWeight = if (ui.swapSuccess) FontWeight.Bold else FontWeight.Normal,
            )
        }

        // The typed amount plays no part in this check. An empty or non-numeric string still
        // reaches onSwap whenever the button is enabled.
        val valid = !ui.swapping && ui.swapFrom != ui.swapTo
        Button(
            onClick = { onSwap(swapAmount) },
            modifier = Modifier.fillMaxWidth(),
            enabled = valid,
        ) { Text(if (ui.swapping) "Swapping…" else "Swap") }

        Card(modifier = Modifier.fillMaxWidth()) {
            Text(
                "This is a demo exchange. The server credits your destination asset at the " +
                    "server-side rate and settles the source asset to the treasury book.",
                modifier = Modifier.padding(12.dp),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * The selected entry is marked only by a bold symbol. Tapping any card, including the selected
 * one, reports its symbol through onSelect.
 */
@Composable
private fun AssetPicker(assets: List<Asset>, selected: String, onSelect: (String) -> Unit) {
    Column(modifier = Modifier.fillMaxWidth()) {
        assets.forEach { a ->
            val sel = a.symbol == selected
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
                    .clickable { onSelect(a.symbol) },
            ) {
                Row(
                    modifier = Modifier.padding(10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        a.symbol,
                        fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal,
                    )
                    Text(formatAmount(a.balance), style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/**
 * Values of 1 or more get four decimals, and smaller values get eight. For example, 2.5 gives
 * "2.5000" and 0.00012 gives "0.00012000". Negative values take the eight-digit branch, and the
 * default locale decides the decimal separator.
 */
private fun formatAmount(v: Double): String =
    if (v >= 1) "%.4f".format(v) else "%.8f".format(v)
