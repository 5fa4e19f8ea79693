/*
 * Unsubscribes the realtime channel through the repository, discarding any failure.
 */
package com.nortavo.app.ui.screens

import com.nortavo.core.repository.NliRepository

import io.github.jan.supabase.realtime.RealtimeChannel

internal suspend fun unsubscribeMessages(repository: NliRepository, channel: RealtimeChannel) {
    runCatching { repository.unsubscribeMessages(channel) }
}
