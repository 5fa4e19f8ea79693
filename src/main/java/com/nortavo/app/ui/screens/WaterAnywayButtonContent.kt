package com.nortavo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Content of the "Water anyway" outlined button on the weather tab: a small
 * progress spinner while [busy], otherwise the button label.
 */
@Immutable
internal class WaterAnywayButtonContent(
    private val busy: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // While busy the label is not drawn; the button shows only a spinner, sized 16.dp with a
        // 2.dp stroke.
        if (busy) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = 2.dp,
            )
        } else {
            Text("Water anyway")
        }
    }
}
