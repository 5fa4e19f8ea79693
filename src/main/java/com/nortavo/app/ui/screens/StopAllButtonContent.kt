/*
 * Draws the inside of the stop-all button as a RowScope extension, so its pieces lay out in the
 * button's row; it shows either a spinner or an icon with a label, depending on the shared pending
 * flag.
 */
package com.nortavo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * anyRunning is fixed when the instance is built, so the label only changes when a new instance is
 * created.
 */
internal class StopAllButtonContent(
    private val anyRunning: Boolean,
    private val stopAllPending: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Reading value during composition subscribes this content to the flag, so it recomposes
        // when a stop-all starts or finishes.
        if (stopAllPending.value) {
            // The spinner takes the same 18.dp size as the icon and uses the onPrimary color.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp,
            )
        } else {
            Icon(Icons.Filled.Stop, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text(if (anyRunning) "Stop All Zones" else "No zones running")
        }
    }
}
