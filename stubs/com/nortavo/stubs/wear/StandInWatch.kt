// Stands in for a paired Wear OS watch and the Play services Data Layer between it and the phone:
// under Robolectric there are no Play services, so ShadowWearable hands the app a MessageClient that
// delivers to StandInWatch, which sends its requests to the listener service from its own node.
package com.nortavo.stubs.wear

import android.content.Context
import com.google.android.gms.common.api.GoogleApi
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.google.android.gms.wearable.WearableListenerService
import com.nortavo.core.wear.WearPaths
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The watch: sends `/nli/snapshot_req` to the phone's service and waits for the `/nli/snapshot` reply. */
object StandInWatch {
    const val NODE_ID = "stand-in-watch"
    private val replies = LinkedBlockingQueue<ByteArray>()

    internal fun receive(nodeId: String, path: String, data: ByteArray) {
        if (nodeId == NODE_ID && path == WearPaths.SNAPSHOT) replies.put(data)
    }

    /** The reply's text to one snapshot request delivered to [service]. */
    fun requestSnapshot(service: WearableListenerService): String {
        replies.clear()
        service.onMessageReceived(object : MessageEvent {
            override fun getRequestId() = 0
            override fun getPath() = WearPaths.SNAPSHOT_REQ
            override fun getSourceNodeId() = NODE_ID
            override fun getData() = ByteArray(0)
        })
        return String(replies.poll(20, TimeUnit.SECONDS) ?: error("The phone sent no snapshot"), Charsets.UTF_8)
    }
}

/** Play services' message channel: what the app sends reaches the stand-in watch. */
class StandInMessageClient(context: Context) : MessageClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
    override fun sendMessage(nodeId: String, path: String, data: ByteArray?): Task<Int> {
        StandInWatch.receive(nodeId, path, data ?: ByteArray(0))
        return Tasks.forResult(0)
    }

    override fun sendRequest(nodeId: String, path: String, data: ByteArray?): Task<ByteArray> = unsupported()
    override fun addListener(listener: OnMessageReceivedListener): Task<Void> = unsupported()
    override fun addListener(listener: OnMessageReceivedListener, uri: android.net.Uri, filter: Int): Task<Void> = unsupported()
    override fun addRpcService(service: RpcService, path: String): Task<Void> = unsupported()
    override fun addRpcService(service: RpcService, path: String, nodeId: String): Task<Void> = unsupported()
    override fun removeListener(listener: OnMessageReceivedListener): Task<Boolean> = unsupported()
    override fun removeRpcService(service: RpcService): Task<Boolean> = unsupported()
    private fun unsupported(): Nothing = throw UnsupportedOperationException("not used by the app")
}

/** `Wearable.getMessageClient` under Robolectric: the stand-in client (add to `@Config(shadows = ...)`). */
@Implements(Wearable::class)
class ShadowWearable {
    companion object {
        @JvmStatic @Implementation
        fun getMessageClient(context: Context): MessageClient = StandInMessageClient(context)
    }
}
