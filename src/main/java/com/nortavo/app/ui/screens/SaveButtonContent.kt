/*
 * Draws the inside of the address save button from the same saving flag that SaveAddressAction
 * clears. While a save is running it shows a small white spinner, and otherwise it shows the
 * "Save" label.
 */
package com.nortavo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class SaveButtonContent(
    private val addressSaving: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Reading the value inside this composable causes recomposition when the flag changes,
        // which swaps the spinner and the label.
        if (addressSaving.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
                color = Color.White
            )
        } else {
            Text("Save")
        }
    }
}
