package us.solvanor.members

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Capture-free Row-scoped content, held once and reused across recompositions.
 */
object ComposableSingletonsWithdrawScreen {

    internal val `lambda$_105658493`: @Composable RowScope.() -> Unit = {
        Text(text = "\u2190 Back")
    }

    internal val `lambda$_1054763789`: @Composable RowScope.() -> Unit = {
        Text(text = "Retry")
    }
}
