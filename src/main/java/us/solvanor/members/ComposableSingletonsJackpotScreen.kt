/*
 * Holds two RowScope Text lambdas as top-level values, so every caller reuses the same instance.
 */
package us.solvanor.members

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val jackpotBackButton: @Composable RowScope.() -> Unit = { Text("← Back") }

val jackpotRetryButton: @Composable RowScope.() -> Unit = { Text("Retry") }
