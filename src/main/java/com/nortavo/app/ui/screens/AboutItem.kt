/*
 * Renders the About block of a settings list: a fixed version row, a divider, and three rows that
 * each open a web page through openUrl with the given context. Everything sits inside a
 * SettingsSection titled About. Because the composable extends LazyItemScope, it can only be
 * called from inside a lazy list item.
 */
package com.nortavo.app.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.AboutItem(
    context: Context,
) {
    SettingsSection(title = "About") {
        InfoRow(Icons.Filled.Info, "Version", "1.1.0")
        // The divider uses the theme outline color at 40 percent alpha, so it separates the
        // version row from the link rows with a light line.
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 4.dp),
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f),
        )
        // Each click handler is remembered with context as its key, so the same lambda is reused
        // across recompositions and rebuilt only when a different context is passed in.
        LinkRow(
            icon = Icons.Filled.SupportAgent,
            label = "Support",
            onClick = remember(context) {
                { openUrl(context, "https://vendor.example/support") }
            },
        )
        LinkRow(
            icon = Icons.Filled.PrivacyTip,
            label = "Privacy Policy",
            onClick = remember(context) {
                { openUrl(context, "https://vendor.example/privacy") }
            },
        )
        LinkRow(
            icon = Icons.Filled.Description,
            label = "Terms of Service",
            onClick = remember(context) {
                { openUrl(context, "https://vendor.example/terms") }
            },
        )
    }
}
