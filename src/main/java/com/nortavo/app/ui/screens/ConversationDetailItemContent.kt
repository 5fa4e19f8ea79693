/*
 * Renders the message at a lazy list index as a message bubble, marking it as the user's own or
 * someone else's.
 */
package com.nortavo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.nortavo.core.model.Message

internal class ConversationDetailItemContent(
    private val items: List<Message>,
    private val currentUserId: String?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val msg = items[index]
        // A null senderId is never treated as own, even when currentUserId is also null, because
        // two nulls would otherwise match.
        MessageBubble(
            message = msg,
            isOwnMessage = msg.senderId != null && msg.senderId == currentUserId,
        )
    }
}
