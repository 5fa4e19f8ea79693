// Stand-in for the Supabase backend (auth, PostgREST, realtime) and the dashboard API, for tests
// and local runs; not the real servers. This file: the in-memory tables, users and sessions.
package com.nortavo.stubs

import java.io.File
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlinx.serialization.json.*

internal fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

internal fun json(vararg pairs: Pair<String, Any?>) = JsonObject(pairs.associate { (k, v) -> k to el(v) })

internal fun el(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is List<*> -> JsonArray(v.map(::el))
    else -> JsonPrimitive(v.toString())
}

internal fun now() = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString()

internal fun newId() = UUID.randomUUID().toString()

internal class Session(val userId: String, val access: String, val refresh: String)

/**
 * Tables of JSON rows, the seed's users and the sessions; callers hold this object's lock (see reply()).
 *
 * Seed: {"users": [...], "defaults": {table: {column: value}}, "tables": {table: [rows]}}. Defaults
 * fill columns that a seed row or an insert leaves out. Strings `now`, `now-2d`, `now+20d`,
 * `now-1d+20m` (d/h/m/s terms) become ISO-8601 UTC instants relative to the load time.
 */
internal object Store {
    private val tables = mutableMapOf<String, MutableList<JsonObject>>()
    private var defaults = json()
    var users = listOf<JsonObject>()
        private set
    val sessions = mutableListOf<Session>()

    /** Told about every insert and update: type, table, new row, old row. */
    @Volatile var onChange: (String, String, JsonObject, JsonObject?) -> Unit = { _, _, _, _ -> }

    private val relTime = Regex("now((?:[+-]\\d+[dhms])*)")
    private val term = Regex("([+-])(\\d+)([dhms])")
    private val units = mapOf("d" to ChronoUnit.DAYS, "h" to ChronoUnit.HOURS, "m" to ChronoUnit.MINUTES, "s" to ChronoUnit.SECONDS)

    /** Property stubs.seed, else stubs/seed.json in the working dir or its nearest parent that has one. */
    private fun seedFile(): File {
        System.getProperty("stubs.seed")?.let { return File(it) }
        return generateSequence(File("").absoluteFile) { it.parentFile }.map { File(it, "stubs/seed.json") }
            .firstOrNull { it.isFile } ?: File("stubs/seed.json")
    }

    private fun resolveTimes(row: JsonObject, at: Instant) = JsonObject(row.mapValues { (_, v) ->
        val m = (v as? JsonPrimitive)?.takeIf { it.isString }?.let { relTime.matchEntire(it.content) } ?: return@mapValues v
        JsonPrimitive(term.findAll(m.groupValues[1]).fold(at) { t, d ->
            t.plus(d.groupValues[2].toLong() * (if (d.groupValues[1] == "-") -1 else 1), units.getValue(d.groupValues[3]))
        }.toString())
    })

    fun load() {
        val seed = Json.parseToJsonElement(seedFile().readText()).jsonObject
        val at = Instant.now().truncatedTo(ChronoUnit.SECONDS)
        defaults = seed["defaults"]?.jsonObject ?: json()
        users = seed["users"]!!.jsonArray.map { resolveTimes(it.jsonObject, at) }
        tables.clear()
        seed["tables"]!!.jsonObject.forEach { (name, rows) ->
            val base = defaults[name]?.jsonObject ?: json()
            tables[name] = rows.jsonArray.map { r -> withSender(name, resolveTimes(JsonObject(r.jsonObject + base.filterKeys { it !in r.jsonObject }), at), null) }
                .toMutableList()
        }
        sessions.clear()
    }

    fun has(table: String) = table in tables

    fun rows(table: String) = tables.getOrPut(table) { mutableListOf() }

    fun find(table: String, id: String?) = rows(table).find { it.str("id") == id }

    fun userFor(token: String?) = sessions.find { it.access == token }?.userId

    /**
     * Row security: anon sees nothing; organizations and user_profiles only the user's own; rows
     * with conversation_id if the user participates; else by organization_id, else via the row's
     * controller or sensor.
     */
    fun visible(uid: String?, table: String, row: JsonObject): Boolean {
        val org = find("user_profiles", uid ?: return false)?.str("organization_id") ?: return false
        fun parent(t: String) = find(t + "s", row.str(t + "_id"))?.let { visible(uid, t + "s", it) } == true
        return when {
            table == "organizations" -> row.str("id") == org
            table == "user_profiles" -> row.str("id") == uid
            "conversation_id" in row -> rows("conversation_participants")
                .any { it.str("conversation_id") == row.str("conversation_id") && it.str("user_id") == uid }
            "organization_id" in row -> row.str("organization_id") == org
            "controller_id" in row -> parent("controller")
            "sensor_id" in row -> parent("sensor")
            else -> false
        }
    }

    fun visibleRows(table: String, uid: String?) = rows(table).filter { visible(uid, table, it) }

    /** The row as stored: new id, timestamps, table defaults, the input, sender_email. */
    fun prepare(table: String, input: JsonObject, uid: String?): JsonObject {
        val t = now()
        val row = json("id" to newId(), "created_at" to t, "updated_at" to t) + (defaults[table]?.jsonObject ?: json()) + input
        return withSender(table, JsonObject(row), uid)
    }

    /** A message without sender_email gets the email of sender_id (else of [uid]). */
    private fun withSender(table: String, row: JsonObject, uid: String?): JsonObject {
        if (table != "messages" || row.str("sender_email") != null) return row
        val email = users.find { it.str("id") == (row.str("sender_id") ?: uid) }?.str("email")
        return JsonObject(row + ("sender_email" to el(email)))
    }

    fun insert(table: String, row: JsonObject) = row.also { rows(table) += it; onChange("INSERT", table, it, null) }

    /** Merges [patch] into every row of [table] that [match] accepts; returns the new rows. */
    fun update(table: String, patch: JsonObject, match: (JsonObject) -> Boolean): List<JsonObject> {
        val list = rows(table)
        return list.indices.filter { match(list[it]) }.map { i ->
            val old = list[i]
            val stamp = if ("updated_at" in old) json("updated_at" to now()) else json()
            JsonObject(old + stamp + patch).also { list[i] = it; onChange("UPDATE", table, it, old) }
        }
    }
}
