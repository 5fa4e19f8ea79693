/*
 * Forwards only insert actions from a postgres callback into a producer scope.
 */
package com.nortavo.core.repository

import io.github.jan.supabase.realtime.PostgresAction

import kotlinx.coroutines.channels.ProducerScope

internal class PostgresInsertSender(
    private val scope: ProducerScope<PostgresAction.Insert>,
) : (PostgresAction) -> Unit {
    override fun invoke(a: PostgresAction) {
        // trySend never suspends, and if the channel refuses the action, the action is dropped.
        if (a is PostgresAction.Insert) scope.trySend(a)
    }
}
