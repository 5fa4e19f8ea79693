/*
 * Renders a back-arrow icon button that invokes onBack on tap.
 */
package com.nortavo.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun ConversationBackButton(onBack: () -> Unit) {
    IconButton(
        onBack,
    ) {
        // The auto-mirrored arrow flips in right-to-left layouts, and the description labels it
        // for screen readers.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}
