// Stand-in for the Supabase backend (auth, PostgREST, realtime) and the dashboard API, for tests
// and local runs; not the real servers. This file: PostgREST under /rest/v1/{table}.
package com.nortavo.stubs

import io.ktor.http.HttpMethod
import io.ktor.http.Parameters
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.*
import java.time.OffsetDateTime
import kotlinx.serialization.json.*

/** One select item: a column (output name [key]) or, with [table] set, an embedded resource. */
internal class Sel(val key: String, val col: String, val table: String? = null, val inner: Boolean = false, val sub: List<Sel> = emptyList())

internal object Rest {
    private fun fail(status: Int, code: String, msg: String) = Fail(status, json("message" to msg, "code" to code, "details" to null, "hint" to null))
    private val reserved = setOf("select", "order", "limit", "offset", "columns", "on_conflict")

    /** Splits on the commas outside parentheses. */
    fun splitTop(s: String): List<String> {
        val out = mutableListOf<String>()
        var depth = 0; var start = 0
        s.forEachIndexed { i, c ->
            if (c == '(') depth++ else if (c == ')') depth-- else if (c == ',' && depth == 0) { out += s.substring(start, i); start = i + 1 }
        }
        return (out + s.substring(start)).map { it.trim() }.filter { it.isNotEmpty() }
    }

    /** `id,name,alias:table!inner(col,...)` */
    fun parseSelect(s: String): List<Sel> = splitTop(s).map { item ->
        val p = item.indexOf('(')
        val head = if (p < 0) item else item.substring(0, p)
        val alias = head.substringBefore(':', "").ifEmpty { null }
        val name = head.substringAfter(':').substringBefore('!')
        if (p < 0) Sel(alias ?: name, name)
        else Sel(alias ?: name, name, name, head.endsWith("!inner"), parseSelect(item.substring(p + 1, item.lastIndexOf(')'))))
    }

    private fun instant(s: String) =
        if (s.length > 10 && s[4] == '-' && s[10] == 'T') runCatching { OffsetDateTime.parse(s).toInstant() }.getOrNull() else null

    /** Compares as numbers when both are numbers, as instants when both are ISO times, else as text. */
    fun cmp(a: JsonElement, b: String): Int {
        val s = (a as? JsonPrimitive)?.content ?: a.toString()
        val an = (a as? JsonPrimitive)?.takeIf { !it.isString }?.doubleOrNull
        val bn = b.toDoubleOrNull()
        if (an != null && bn != null) return an.compareTo(bn)
        val ia = instant(s); val ib = instant(b)
        return if (ia != null && ib != null) ia.compareTo(ib) else s.compareTo(b)
    }

    /** Tests a value against `op.literal` (eq, neq, gt, gte, lt, lte, in.(a,b), is.null|true|false); null fails all but `is`. */
    fun test(v: JsonElement?, expr: String): Boolean {
        val op = expr.substringBefore('.'); val lit = expr.substringAfter('.', "")
        val x = v?.takeUnless { it is JsonNull }
        if (op == "is") return if (lit == "null") x == null else (x as? JsonPrimitive)?.booleanOrNull == lit.toBooleanStrict()
        if (x == null) return false
        if (op == "in") return splitTop(lit.removeSurrounding("(", ")")).any { cmp(x, it.trim('"')) == 0 }
        val c = cmp(x, lit)
        return when (op) {
            "eq" -> c == 0; "neq" -> c != 0; "gt" -> c > 0; "gte" -> c >= 0; "lt" -> c < 0; "lte" -> c <= 0
            else -> throw fail(400, "PGRST100", "unknown operator '$op'")
        }
    }


    /** Applies the filters named `<prefix>col` (prefix "" for the queried table, "embed." for an embed). */
    fun matches(row: JsonObject, q: Parameters, prefix: String = ""): Boolean = q.names().all { n ->
        val col = n.removePrefix(prefix)
        !n.startsWith(prefix) || '.' in col || col in reserved || q.getAll(n)!!.all { v ->
            if (col != "or") test(row[col], v) // or=(a.is.null,a.neq.x)
            else splitTop(v.removeSurrounding("(", ")")).any { test(row[it.substringBefore('.')], it.substringAfter('.')) }
        }
    }

    /**
     * Projects [row] onto [sels]. An embed is many-to-one (object or null) when the row holds
     * `<table minus s>_id`, else one-to-many (array) via the child's `<parent minus s>_id`.
     * Null when an `!inner` embed is empty.
     */
    private fun shape(row: JsonObject, table: String, sels: List<Sel>, uid: String?, q: Parameters, prefix: String = ""): JsonObject? {
        val out = LinkedHashMap<String, JsonElement>()
        for (s in sels) {
            if (s.table == null) {
                if (s.col == "*") out.putAll(row) else row[s.col]?.let { out[s.key] = it }
                continue
            }
            val path = "$prefix${s.key}."
            val kids = Store.visibleRows(s.table, uid).filter { matches(it, q, path) }
            val fk = s.table.removeSuffix("s") + "_id"
            val v: JsonElement = if (fk in row) {
                kids.find { it.str("id") == row.str(fk) }?.let { shape(it, s.table, s.sub, uid, q, path) } ?: JsonNull
            } else {
                val back = table.removeSuffix("s") + "_id"
                JsonArray(kids.filter { it.str(back) == row.str("id") }.mapNotNull { shape(it, s.table, s.sub, uid, q, path) })
            }
            if (s.inner && (v is JsonNull || v == JsonArray(emptyList()))) return null
            out[s.key] = v
        }
        return JsonObject(out)
    }

    /** `order=a.desc.nullslast,b.asc`; nulls default to last ascending, first descending. */
    private fun order(spec: String?): Comparator<JsonObject> = (spec ?: "").split(',').filter { it.isNotBlank() }.map { part ->
        val bits = part.split('.')
        val desc = "desc" in bits
        val nullsFirst = if ("nullsfirst" in bits) true else if ("nullslast" in bits) false else desc
        Comparator<JsonObject> { a, b ->
            val x = a[bits[0]]?.takeUnless { it is JsonNull }
            val y = b[bits[0]]?.takeUnless { it is JsonNull }
            if (x == null || y == null) ((if (x == null) 1 else 0) - (if (y == null) 1 else 0)) * (if (nullsFirst) -1 else 1)
            else cmp(x, (y as? JsonPrimitive)?.content ?: y.toString()) * (if (desc) -1 else 1)
        }
    }.fold(Comparator { _, _ -> 0 }) { a, b -> a.then(b) }

    private fun select(table: String, uid: String?, q: Parameters, rows: List<JsonObject>): JsonArray {
        val sels = parseSelect(q["select"] ?: "*")
        val shaped = rows.sortedWith(order(q["order"])).mapNotNull { shape(it, table, sels, uid, q) }
        return JsonArray(shaped.drop(q["offset"]?.toInt() ?: 0).take(q["limit"]?.toInt() ?: Int.MAX_VALUE))
    }

    /** GET select, POST insert, PATCH update, with the signed-in user's row security. */
    fun handle(call: ApplicationCall, body: JsonElement?): Pair<Int, JsonElement?> {
        val table = call.parameters["table"]!!
        val q = call.request.queryParameters
        val uid = Store.userFor(bearer(call))
        val wantsRows = call.request.header("Prefer")?.contains("return=representation") == true
        val method = call.request.httpMethod
        if (!Store.has(table)) throw fail(404, "42P01", "relation \"public.$table\" does not exist")
        if (method == HttpMethod.Get) return 200 to select(table, uid, q, Store.visibleRows(table, uid).filter { matches(it, q) })
        if (uid == null) throw fail(401, "42501", "permission denied for table $table")
        return when (method) {
            HttpMethod.Post -> {
                val rows = ((body as? JsonArray) ?: JsonArray(listOf(body!!))).map { Store.prepare(table, it.jsonObject, uid) }
                if (!rows.all { Store.visible(uid, table, it) }) throw fail(403, "42501", "new row violates row-level security policy for table \"$table\"")
                rows.forEach { Store.insert(table, it) }
                201 to (if (wantsRows) select(table, uid, q, rows) else null)
            }
            HttpMethod.Patch -> {
                val rows = Store.update(table, body!!.jsonObject) { Store.visible(uid, table, it) && matches(it, q) }
                if (wantsRows) 200 to select(table, uid, q, rows) else 204 to null
            }
            else -> throw fail(405, "PGRST117", "Unsupported HTTP method: ${method.value}")
        }
    }
}
