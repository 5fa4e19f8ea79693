/*
 * Adds each incoming realtime message to a shared Compose list state unless its id is already
 * there, then marks the conversation read.
 */
package com.nortavo.app.ui.screens

import androidx.compose.runtime.MutableState

import com.nortavo.core.model.Message
import com.nortavo.core.repository.NliRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class NewMessageCollector(
    private val scope: CoroutineScope,
    private val messages: MutableState<List<Message>>,
    private val repository: NliRepository,
    private val conversationId: String,
) : FlowCollector<Message> {
    override suspend fun emit(value: Message) {
        // Skips a message already in the list, e.g. one sendConversationMessage added after
        // sending.
        if (messages.value.any { it.id == value.id }) return
        messages.value = messages.value + value
        // Errors from marking read are discarded so collection keeps going.
        runCatching { repository.markConversationRead(conversationId) }
    }
}
