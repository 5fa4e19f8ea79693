/*
 * Shows a conversation subject as a one-line large title, cut off with an ellipsis when too long.
 */
package com.nortavo.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

@Composable
internal fun ConversationTitle(subject: String) {
    // An empty or whitespace-only subject, e.g. "  ", falls back to the word Conversation.
    Text(
        if (subject.isBlank()) "Conversation" else subject,
        style = MaterialTheme.typography.titleLarge,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
