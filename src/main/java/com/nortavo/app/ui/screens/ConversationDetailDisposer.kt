/*
 * Cleanup for a Compose disposable effect: dispose cancels the job, then launches channel removal
 * on the given scope, so removal runs asynchronously after dispose returns. The scope must still
 * be active for it to run.
 */
package com.nortavo.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.nortavo.core.repository.NliRepository
import io.github.jan.supabase.realtime.RealtimeChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class ConversationDetailDisposer(
    private val job: Job,
    private val scope: CoroutineScope,
    private val repository: NliRepository,
    private val channel: RealtimeChannel,
) : DisposableEffectResult {
    override fun dispose() {
        // The job is cancelled first; cancel does not wait for it to finish before the channel
        // removal is launched.
        job.cancel()
        // Release the realtime channel once the screen leaves composition
        scope.launch {
            repository.removeChannel(channel)
        }
    }
}
