/*
 * Feeds realtime messages into the list state: builds the flow, subscribes the channel, then
 * collects through NewMessageCollector, suspending while the flow runs.
 */
package com.nortavo.app.ui.screens

import androidx.compose.runtime.MutableState

import com.nortavo.core.model.Message
import com.nortavo.core.repository.NliRepository

import io.github.jan.supabase.realtime.RealtimeChannel

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.subscribeToMessages(
    repository: NliRepository,
    channel: RealtimeChannel,
    conversationId: String,
    messages: MutableState<List<Message>>,
) {
    // runCatching swallows every Throwable here, cancellation included, so the call just returns.
    runCatching {
        val flow = repository.newMessagesFlow(channel, conversationId)
        repository.subscribeMessages(channel)
        flow.collect(NewMessageCollector(this, messages, repository, conversationId))
    }
}
