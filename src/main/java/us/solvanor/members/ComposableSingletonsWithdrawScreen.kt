/*
 * Keeps the back and retry button labels as shared RowScope composable lambdas, each drawing one
 * Text and created once with the object.
 */
package us.solvanor.members

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsWithdrawScreen {

    internal val backButton: @Composable RowScope.() -> Unit = {
        Text(text = "\u2190 Back")
    }

    internal val retryButton: @Composable RowScope.() -> Unit = {
        Text(text = "Retry")
    }
}
