/*
 * Sends authenticated JSON commands for zones, schedules, controllers and weather settings to a
 * dashboard HTTP API, and turns failed responses into exceptions the UI can show. Each public
 * method builds a URL and a hand-written JSON body, then passes through postJson, putJson or
 * patchJson into sendJson. sendJson adds the current Supabase access token and throws on any
 * non-success status. runZone and stopZone also read a command id from the successful reply.
 */
package com.nortavo.core.repository

import com.nortavo.core.supabase.NliSupabase
import io.github.jan.supabase.gotrue.auth
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Client for the dashboard API. Every call carries the user's Supabase bearer token.
 *
 * A non-success response throws [DashboardApiException] carrying a message the UI
 * can show verbatim.
 */
class DashboardApi(private val baseUrl: String = "https://dashboard.example") {

    /**
     * Created on the first request and then reused by every call on this instance.
     */
    private val http by lazy { HttpClient(OkHttp) }

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Returns the reply's command_id, or an empty string when the body lacks one or cannot be
     * parsed.
     */
    suspend fun runZone(zoneId: String, durationSec: Int): String {
        val res = postJson("$baseUrl/api/zones/$zoneId/run", """{"duration_sec":$durationSec}""")
        return commandId(res)
    }

    suspend fun stopZone(zoneId: String): String {
        val res = postJson("$baseUrl/api/zones/$zoneId/stop", "{}")
        return commandId(res)
    }

    suspend fun stopAll(controllerId: String) {
        postJson("$baseUrl/api/controllers/$controllerId/command", """{"type":"stop_all"}""")
    }

    suspend fun setScheduleEnabled(scheduleId: String, isEnabled: Boolean) {
        putJson("$baseUrl/api/schedules/$scheduleId", """{"is_enabled":$isEnabled}""")
    }

    suspend fun runSchedule(scheduleId: String) {
        postJson("$baseUrl/api/schedules/$scheduleId/run", "{}")
    }

    suspend fun setWeatherConfig(controllerId: String, key: String, value: Boolean) {
        // The key becomes the body's only property name, so key k with false sends {"k":false}.
        patchJson("$baseUrl/api/controllers/$controllerId/weather", """{"$key":$value}""")
    }

    suspend fun waterAnyway(controllerId: String) {
        postJson("$baseUrl/api/controllers/$controllerId/weather", """{"action":"water_anyway"}""")
    }

    private suspend fun postJson(url: String, body: String): HttpResponse = sendJson(HttpMethod.Post, url, body)

    private suspend fun putJson(url: String, body: String): HttpResponse = sendJson(HttpMethod.Put, url, body)

    private suspend fun patchJson(url: String, body: String): HttpResponse = sendJson(HttpMethod.Patch, url, body)

    private suspend fun sendJson(method: HttpMethod, url: String, body: String): HttpResponse {
        // A missing session fails here with code 401, before any request is sent.
        val token = NliSupabase.client.auth.currentAccessTokenOrNull()
            ?: throw DashboardApiException(401, "Not signed in")
        val res = http.request {
            this.url(url)
            this.method = method
            header("Authorization", "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(body)
        }
        // Only 2xx statuses are returned; any other status is read by errorFor and thrown.
        if (!res.status.isSuccess()) throw errorFor(res)
        return res
    }

    private suspend fun errorFor(res: HttpResponse): DashboardApiException {
        // A body of {"error":"Zone busy"} yields "Zone busy". An unreadable body, non-object JSON,
        // or a missing or null "error" falls back to defaultMessage.
        val msg = runCatching { res.bodyAsText() }.getOrNull()?.let {
            (runCatching { json.parseToJsonElement(it) }.getOrNull() as? JsonObject)
                ?.get("error")?.jsonPrimitive?.contentOrNull
        } ?: defaultMessage(res.status)
        return DashboardApiException(res.status.value, msg)
    }

    /**
     * For example, status 500 gives "Request failed (500)".
     */
    private fun defaultMessage(status: HttpStatusCode): String = when (status.value) {
        401 -> "Session expired — sign in again"
        403, 404 -> "You don't have access to that zone"
        else -> "Request failed (${status.value})"
    }

    /**
     * runCatching covers both reading and parsing the body, so any failure there gives an empty
     * string instead of an exception.
     */
    private suspend fun commandId(res: HttpResponse): String =
        runCatching {
            (json.parseToJsonElement(res.bodyAsText()) as? JsonObject)
                ?.get("command_id")?.jsonPrimitive?.contentOrNull
        }.getOrNull() ?: ""
}
