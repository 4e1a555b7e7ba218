/*
 * Holds four fixed button labels as RowScope composable lambdas, each drawing one Text. Because
 * they are object vals, each lambda is created once and then reused wherever it is referenced.
 */
package us.solvanor.members

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsWheelScreen {

    internal val backButton: @Composable RowScope.() -> Unit = {
        Text(text = "\u2190 Back")
    }

    internal val retryButton: @Composable RowScope.() -> Unit = {
        Text(text = "Retry")
    }

    internal val buySpinButton: @Composable RowScope.() -> Unit = {
        Text(text = "\uD83C\uDFB0 Buy 1 extra spin — $0.10")
    }

    internal val spinButton: @Composable RowScope.() -> Unit = {
        Text(text = "SPIN")
    }
}
