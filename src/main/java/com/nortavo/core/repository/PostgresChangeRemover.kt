/*
 * Undoes one postgres subscription when invoked by dropping the callback stored under the id and
 * removing the change config from the channel.
 */
package com.nortavo.core.repository

import io.github.jan.supabase.annotations.SupabaseInternal
import io.github.jan.supabase.realtime.PostgresJoinConfig
import io.github.jan.supabase.realtime.RealtimeChannel

@OptIn(SupabaseInternal::class)
internal class PostgresChangeRemover(
    private val channel: RealtimeChannel,
    private val id: Long,
    private val config: PostgresJoinConfig,
) : () -> Unit {
    override fun invoke() {
        // The id is the one addPostgresCallback returned, so only this subscription's callback is
        // dropped.
        channel.callbackManager.removeCallbackById(id)
        // removePostgresChange is a member extension of RealtimeChannel
        with(channel) { removePostgresChange(config) }
    }
}
