/*
 * Holds fixed Text lambdas as top-level values, each one shared instance for every caller.
 */
package us.solvanor.members

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val coinsBackButton: @Composable RowScope.() -> Unit = { Text("← Back") }

val coinsRetryButton: @Composable RowScope.() -> Unit = { Text("Retry") }

/**
 * Has no RowScope receiver, unlike the button lambdas.
 */
val coinsBuyLabel: @Composable () -> Unit = { Text("Number of coins to buy") }

val coinsSellButton: @Composable RowScope.() -> Unit = { Text("Sell") }
