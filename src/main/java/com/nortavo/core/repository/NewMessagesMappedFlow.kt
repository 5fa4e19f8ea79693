/*
 * Presents a flow of insert actions as a flow of Message, decoding each insert's record while it
 * is collected.
 */
package com.nortavo.core.repository

import com.nortavo.core.model.Message
import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class NewMessagesMappedFlow(
    private val upstream: Flow<PostgresAction.Insert>,
) : Flow<Message> {
    override suspend fun collect(collector: FlowCollector<Message>) {
        // Each collect collects upstream again through a fresh mapping collector, and nothing is
        // decoded before that.
        upstream.collect(NewMessagesMapCollector(collector))
    }
}
