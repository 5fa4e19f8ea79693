package com.nortavo.core.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class NewMessagesMappedFlow(
    private val upstream: Flow<io.github.jan.supabase.realtime.PostgresAction.Insert>,
) : Flow<com.nortavo.core.model.Message> {
    /**
     * Each collect subscribes to upstream again and maps every insert event to a Message.
     */
    override suspend fun collect(collector: FlowCollector<com.nortavo.core.model.Message>) {
        upstream.collect(NewMessagesMapCollector(collector))
    }
}
