/*
 * Answers a watch's snapshot request by building a status summary on a background coroutine and
 * messaging it back to the node that asked. onMessageReceived dispatches on the message path,
 * replySnapshot serializes and sends the result, and buildSnapshot gathers the data through the
 * repository. Errors are not rethrown; they become log warnings or a snapshot that carries an
 * error text. The coroutine scope lives as long as the service and is cancelled in onDestroy.
 */
package com.nortavo.app.wear

import android.util.Log
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.google.android.gms.wearable.WearableListenerService
import com.nortavo.app.ui.elapsedSince
import com.nortavo.core.repository.NliRepository
import com.nortavo.core.supabase.NliSupabase
import com.nortavo.core.wear.WearPaths
import com.nortavo.core.wear.WearSnapshot
import com.nortavo.core.wear.WearZone
import io.github.jan.supabase.gotrue.auth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Handles watch->phone message paths. On a snapshot request, reads the backend with the
 * phone's signed-in session and sends the reply back to the requesting node as a
 * serialized [WearSnapshot].
 */
class NliWearListenerService : WearableListenerService() {

    /**
     * SupervisorJob keeps one failed reply from cancelling the scope, so later requests can still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val repo by lazy { NliRepository() }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onMessageReceived(event: MessageEvent) {
        when (event.path) {
            WearPaths.SNAPSHOT_REQ -> {
                // Messages on any other path are ignored. Launching here lets the callback return
                // without waiting on network calls.
                scope.launch { replySnapshot(event.sourceNodeId) }
            }
        }
    }

    private suspend fun replySnapshot(nodeId: String) {
        val snapshot = buildSnapshot()
        // The payload is the snapshot as UTF-8 JSON text, built with the shared json
        // configuration.
        val bytes = NliSupabase.json.encodeToString(WearSnapshot.serializer(), snapshot).toByteArray(Charsets.UTF_8)
        try {
            Wearable.getMessageClient(this)
                .sendMessage(nodeId, WearPaths.SNAPSHOT, bytes)
                .await()
        } catch (e: Exception) {
            // A failed send is only logged, so the watch gets no reply for that request.
            Log.w(TAG, "Failed to send snapshot to watch", e)
        }
    }

    private suspend fun buildSnapshot(): WearSnapshot {
        // Ensure the restored session is loaded before checking for a current session.
        try {
            NliSupabase.client.auth.awaitInitialization()
        } catch (e: Exception) {
            Log.w(TAG, "Auth init failed", e)
        }
        // Without a session, the reply is signedIn=false and the repository is never called.
        if (NliSupabase.client.auth.currentSessionOrNull() == null) return WearSnapshot(signedIn = false)
        return try {
            val controllers = repo.fetchControllers()
            // Picks the first online controller, else the first one listed. For example, [A
            // offline, B online] picks B, and [A offline, B offline] picks A. An empty list gives
            // null.
            val controller = controllers.firstOrNull { it.isOnline }
                ?: controllers.firstOrNull()
            if (controller == null) {
                WearSnapshot(signedIn = true, error = "No controllers")
            } else {
                // Disabled zones are dropped. Elapsed time is filled in only for running zones and
                // is null otherwise.
                val zones = repo.fetchZones(controller.id)
                    .filter { it.isEnabled }
                    .map { z ->
                        WearZone(
                            id = z.id,
                            number = z.zoneNumber,
                            name = z.displayName,
                            running = z.isActive,
                            elapsed = if (z.isActive) elapsedSince(z.runStartedAt) else null,
                        )
                    }
                WearSnapshot(
                    signedIn = true,
                    controllerId = controller.id,
                    controllerName = controller.name,
                    controllerOnline = controller.isOnline,
                    zones = zones,
                )
            }
        } catch (e: Exception) {
            Log.w(TAG, "Snapshot build failed", e)
            // This catch covers both fetches. If the exception has no message, the fixed fallback
            // text is used.
            WearSnapshot(signedIn = true, error = e.message ?: "Failed to load")
        }
    }

    private companion object {
        const val TAG = "NliWearListener"
    }
}
