/*
 * Draws one chat message as a bubble placed by ownership, with an optional sender line above it
 * and an optional timestamp below it. All three sit in a single Column whose horizontal alignment
 * keeps every child on the same side.
 */
package com.nortavo.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nortavo.app.ui.formatInstant
import com.nortavo.core.model.Message

/** One message: own ones on the right in the primary colour, others on the left under the sender's name. */
@Composable
internal fun MessageBubble(message: Message, isOwnMessage: Boolean) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalAlignment = if (isOwnMessage) Alignment.End else Alignment.Start,
    ) {
        // Own messages skip the name line. Other messages fall back to "Unknown" when senderName
        // is null.
        if (!isOwnMessage) {
            Text(message.senderName ?: "Unknown", style = MaterialTheme.typography.labelMedium)
        }
        // By default Surface takes its content colour from the bubble colour, so the body text
        // contrasts with both primary and surfaceVariant.
        Surface(
            shape = RoundedCornerShape(12.dp),
            color = if (isOwnMessage) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
        ) {
            Text(message.body, Modifier.padding(horizontal = 12.dp, vertical = 8.dp))
        }
        // The time line is left out when formatInstant returns null.
        formatInstant(message.createdAt)?.let { Text(it, style = MaterialTheme.typography.labelSmall) }
    }
}
