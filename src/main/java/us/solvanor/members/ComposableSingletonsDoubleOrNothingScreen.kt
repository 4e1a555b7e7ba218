/*
 * Holds two Text lambdas with a RowScope receiver, the type Material3 buttons take as content, as
 * shared top-level instances.
 */
package us.solvanor.members

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val doubleOrNothingBackButton: @Composable RowScope.() -> Unit = { Text("← Back") }

val doubleOrNothingRetryButton: @Composable RowScope.() -> Unit = { Text("Retry") }
