// Stand-in for the Supabase backend (auth, PostgREST, realtime) and the dashboard API, for tests
// and local runs; not the real servers. This file: realtime (Phoenix channels) over a websocket.
package com.nortavo.stubs

import io.ktor.server.routing.Route
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.*

/** A postgres_changes subscription of a joined channel: the join's config plus the id the server gave it. */
private class Listener(val id: Long, val config: JsonObject) {
    fun wants(type: String, table: String, row: JsonObject): Boolean {
        val filter = config.str("filter") ?: ""
        return config.str("event").let { it == null || it == "*" || it == type } && config.str("schema") == "public" &&
            config.str("table").let { it == null || it == "*" || it == table } &&
            (filter.isBlank() || Rest.test(row[filter.substringBefore('=')], filter.substringAfter('=')))
    }
}

/** One websocket: its outgoing queue and its joined channels (topic to listeners). */
private class Socket(val out: Channel<String> = Channel(Channel.UNLIMITED), val topics: MutableMap<String, List<Listener>> = ConcurrentHashMap())

internal object Realtime {
    private val sockets = ConcurrentHashMap.newKeySet<Socket>()
    private val ids = AtomicLong(1)

    private fun Socket.send(topic: String, event: String, payload: JsonObject, ref: JsonElement? = null) =
        out.trySend(json("topic" to topic, "event" to event, "payload" to payload, "ref" to ref).toString())

    private fun type(v: JsonElement) = when {
        v !is JsonPrimitive -> "jsonb"
        v.isString || v is JsonNull -> "text"
        else -> if (v.booleanOrNull != null) "bool" else "numeric"
    }

    /** Sends an INSERT or UPDATE to every joined channel with a matching listener, with those listeners' ids. */
    fun push(type: String, table: String, row: JsonObject, old: JsonObject?) {
        val data = json("schema" to "public", "table" to table, "commit_timestamp" to now(), "type" to type, "record" to row,
            "old_record" to old, "columns" to row.map { (k, v) -> json("name" to k, "type" to type(v)) }, "errors" to null)
        for (s in sockets) for ((topic, listeners) in s.topics) {
            val hit = listeners.filter { it.wants(type, table, row) }.map { it.id }
            if (hit.isNotEmpty()) s.send(topic, "postgres_changes", json("ids" to hit, "data" to data))
        }
    }

    private fun Socket.onMessage(m: JsonObject) {
        val topic = m.str("topic") ?: return
        fun ok(response: JsonObject = json()) = send(topic, "phx_reply", json("status" to "ok", "response" to response), m["ref"])
        when (m.str("event")) {
            "phx_join" -> {
                val changes = (m["payload"] as? JsonObject)?.get("config")?.jsonObject?.get("postgres_changes") as? JsonArray
                val listeners = changes.orEmpty().map { Listener(ids.getAndIncrement(), it.jsonObject) }
                topics[topic] = listeners
                // realtime-kt takes the ids from response.postgres_changes and counts as joined once that key is there.
                ok(json("postgres_changes" to listeners.map { JsonObject(it.config + ("id" to el(it.id))) }))
            }
            "phx_leave" -> { topics.remove(topic); ok(); send(topic, "phx_close", json(), m["ref"]) }
            else -> ok() // heartbeat (topic "phoenix"), access_token, broadcast, presence
        }
    }

    fun Route.realtimeRoutes() = webSocket("/realtime/v1/websocket") {
        val s = Socket().also { sockets += it }
        val writer = launch { for (text in s.out) send(Frame.Text(text)) }
        try {
            for (f in incoming) (f as? Frame.Text)?.let { runCatching { Json.parseToJsonElement(it.readText()).jsonObject }.getOrNull() }?.let { s.onMessage(it) }
        } finally {
            sockets -= s
            writer.cancel()
        }
    }
}
