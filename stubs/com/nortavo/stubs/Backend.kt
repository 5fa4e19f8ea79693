// Stand-in for the Supabase backend (auth, PostgREST, realtime) and the dashboard API, for tests
// and local runs; not the real servers. This file: the server, GoTrue auth and the entry points.
package com.nortavo.stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.*
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.*
import io.ktor.server.response.*
import io.ktor.server.routing.*
import io.ktor.server.websocket.WebSockets
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.json.*

/** An error answer: HTTP status and JSON body. */
internal class Fail(val status: Int, val body: JsonObject) : Exception(body.toString())

internal fun bearer(call: ApplicationCall) = call.request.header("Authorization")?.removePrefix("Bearer ")?.trim()

/** Runs [block] on the parsed body (null when empty) under the store lock and sends its answer. */
internal suspend fun reply(call: ApplicationCall, block: (JsonElement?) -> Pair<Int, JsonElement?>) {
    val (status, out) = try {
        val body = call.receiveText().takeIf { it.isNotBlank() }?.let(Json::parseToJsonElement)
        synchronized(Store) { block(body) }
    } catch (e: Fail) {
        e.status to e.body
    } catch (e: RuntimeException) {
        400 to json("message" to e.toString(), "code" to "PGRST100", "error" to e.toString())
    }
    if (out == null) call.respond(HttpStatusCode.fromValue(status))
    else call.respondText(out.toString(), ContentType.Application.Json, HttpStatusCode.fromValue(status))
}

internal fun Route.on(method: HttpMethod, path: String, block: (ApplicationCall, JsonElement?) -> Pair<Int, JsonElement?>) =
    route(path, method) { handle { reply(call) { block(call, it) } } }

/** GoTrue under /auth/v1: opaque access tokens mapped to the seed's users. */
internal object Auth {
    /** gotrue-kt reads error_code and msg; its exception message is the msg. */
    private fun fail(status: Int, code: String, msg: String) = Fail(status, json("code" to status, "error_code" to code, "msg" to msg))

    private fun user(u: JsonObject) = json(
        "id" to u.str("id"), "aud" to "authenticated", "role" to "authenticated", "email" to u.str("email"), "phone" to "",
        "app_metadata" to json("provider" to "email", "providers" to listOf("email")), "user_metadata" to json(),
        "identities" to listOf<Any>(), "created_at" to now(), "last_sign_in_at" to now(),
    )

    private fun session(u: JsonObject): Pair<Int, JsonObject> {
        val s = Session(u.str("id")!!, "stub-" + newId(), newId().take(12)).also { Store.sessions += it }
        return 200 to json("access_token" to s.access, "token_type" to "bearer", "expires_in" to 3600,
            "expires_at" to System.currentTimeMillis() / 1000 + 3600, "refresh_token" to s.refresh, "user" to user(u))
    }

    fun Route.authRoutes() {
        on(HttpMethod.Post, "/auth/v1/token") { call, body ->
            val b = body as? JsonObject ?: json()
            when (call.request.queryParameters["grant_type"]) {
                "password" -> session(Store.users.find {
                    it.str("email").equals(b.str("email"), true) && it.str("password") == b.str("password")
                } ?: throw fail(400, "invalid_credentials", "Invalid login credentials"))
                "refresh_token" -> Store.sessions.find { it.refresh == b.str("refresh_token") }?.let { old ->
                    Store.sessions -= old
                    session(Store.users.first { it.str("id") == old.userId })
                } ?: throw fail(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
                else -> throw fail(400, "validation_failed", "Unsupported grant type")
            }
        }
        on(HttpMethod.Get, "/auth/v1/user") { call, _ ->
            val id = Store.userFor(bearer(call)) ?: throw fail(401, "bad_jwt", "invalid JWT")
            200 to user(Store.users.first { it.str("id") == id })
        }
        on(HttpMethod.Post, "/auth/v1/logout") { call, _ ->
            val s = Store.sessions.find { it.access == bearer(call) } ?: throw fail(401, "bad_jwt", "invalid JWT")
            if (call.request.queryParameters["scope"] == "global") Store.sessions.removeAll { it.userId == s.userId } else Store.sessions.remove(s)
            204 to null
        }
    }
}

/**
 * The stand-in on 127.0.0.1, port property stubs.port (default 54321): GoTrue /auth/v1, PostgREST
 * /rest/v1, realtime /realtime/v1/websocket, dashboard /api, and helpers POST /stubs/reset,
 * POST /stubs/insert/{table}, GET /stubs/rows/{table}. One server per JVM; [reset], [insert] and
 * [rows] go over HTTP, so they also work from another class loader.
 */
object Backend {
    private const val STARTED = "stubs.started"

    /** String literals are interned JVM-wide, so every class loader's copy locks the same object. */
    private const val LOCK = "com.nortavo.stubs.Backend.start"

    private val port get() = System.getProperty(STARTED)?.toIntOrNull() ?: Integer.getInteger("stubs.port", 54321)

    @JvmStatic @JvmOverloads
    fun start(port: Int = Integer.getInteger("stubs.port", 54321)): Unit = synchronized(LOCK) {
        if (System.getProperty(STARTED) != null) return
        Store.load()
        Store.onChange = Realtime::push
        embeddedServer(CIO, port = port, host = "127.0.0.1") {
            install(WebSockets)
            routing {
                with(Auth) { authRoutes() }
                route("/rest/v1/{table}") { handle { reply(call) { Rest.handle(call, it) } } }
                with(Realtime) { realtimeRoutes() }
                dashboardRoutes()
                on(HttpMethod.Post, "/stubs/reset") { _, _ -> Store.load(); 200 to json("ok" to true) }
                on(HttpMethod.Post, "/stubs/insert/{table}") { call, body ->
                    val table = call.parameters["table"]!!
                    201 to Store.insert(table, Store.prepare(table, body!!.jsonObject, null))
                }
                on(HttpMethod.Get, "/stubs/rows/{table}") { call, _ -> 200 to JsonArray(Store.rows(call.parameters["table"]!!).toList()) }
            }
        }.start(wait = false)
        System.setProperty(STARTED, port.toString())
    }

    /** Reloads the seed into the tables and ends every session. */
    @JvmStatic fun reset() { http("POST", "/stubs/reset", null) }

    /** Inserts like a REST insert (id, timestamps, defaults, realtime push) but without row security. */
    @JvmStatic fun insert(table: String, row: JsonObject): JsonObject =
        Json.parseToJsonElement(http("POST", "/stubs/insert/$table", row.toString())).jsonObject

    /** Every row of [table], unfiltered. */
    @JvmStatic fun rows(table: String): List<JsonObject> =
        Json.parseToJsonElement(http("GET", "/stubs/rows/$table", null)).jsonArray.map { it.jsonObject }

    private fun http(method: String, path: String, body: String?): String {
        start()
        val c = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        body?.let { c.doOutput = true; c.outputStream.use { o -> o.write(it.toByteArray()) } }
        val ok = c.responseCode < 300
        val text = (if (ok) c.inputStream else c.errorStream)?.use { it.readBytes().decodeToString() }
        return if (ok) text!! else error("$method $path failed (${c.responseCode}): $text")
    }

    /** Starts the stand-in and blocks; the app is run separately. */
    @JvmStatic fun main(args: Array<String>) {
        start(args.firstOrNull()?.toInt() ?: Integer.getInteger("stubs.port", 54321))
        println("Backend stand-in on http://127.0.0.1:$port (anon key: stand-in-anon-key)")
        Thread.currentThread().join()
    }
}
