/*
 * Bridges channel postgres callbacks into a producer scope. It registers a callback that forwards
 * inserts, then suspends until the scope closes and unregisters it.
 */
package com.nortavo.core.repository

import io.github.jan.supabase.annotations.SupabaseInternal
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.PostgresJoinConfig
import io.github.jan.supabase.realtime.RealtimeChannel

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

@OptIn(SupabaseInternal::class)
private suspend fun ProducerScope<PostgresAction.Insert>.newMessagesPostgresChanges(
    channel: RealtimeChannel,
    config: PostgresJoinConfig,
) {
    // The returned id is kept so that exactly this callback can be removed later.
    val id = channel.callbackManager.addPostgresCallback(config, PostgresInsertSender(this))
    // awaitClose keeps the producer running, and the remover runs on close or cancellation.
    awaitClose(PostgresChangeRemover(channel, id, config))
}
