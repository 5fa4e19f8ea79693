// Stand-in for the Supabase backend (auth, PostgREST, realtime) and the dashboard API, for tests
// and local runs; not the real servers. This file: the dashboard API under /api.
package com.nortavo.stubs

import io.ktor.http.HttpMethod
import io.ktor.server.routing.Route
import kotlinx.serialization.json.*

private fun fail(status: Int, msg: String) = Fail(status, json("error" to msg))

/** The row of [table] with [id] if the user may see it, else 404 "<what> not found". */
private fun owned(uid: String, table: String, id: String, what: String) =
    Store.find(table, id)?.takeIf { Store.visible(uid, table, it) } ?: throw fail(404, "$what not found")

private fun event(controllerId: String?, zoneId: String?, type: String, message: String) = Store.insert("events", Store.prepare("events",
    json("controller_id" to controllerId, "zone_id" to zoneId, "event_type" to type, "message" to message), null))

private fun command() = json("command_id" to newId())

/** Starts or stops one zone and logs the event. */
private fun setZone(z: JsonObject, on: Boolean, source: String?, how: String): JsonObject {
    Store.update("zones", json("is_active" to on, "run_started_at" to if (on) now() else null, "run_source" to source)) { it.str("id") == z.str("id") }
    val name = z.str("name")?.takeIf { it.isNotBlank() } ?: "Zone ${z.str("zone_number")}"
    event(z.str("controller_id"), z.str("id"), if (on) "zone_started" else "zone_stopped", "$name $how")
    return command()
}

private fun Route.api(method: HttpMethod, path: String, block: (uid: String, id: String, body: JsonObject) -> JsonObject) =
    on(method, path) { call, body ->
        val uid = Store.userFor(bearer(call)) ?: throw fail(401, "Not authenticated")
        200 to block(uid, call.parameters["id"]!!, body as? JsonObject ?: json())
    }

internal fun Route.dashboardRoutes() {
    api(HttpMethod.Post, "/api/zones/{id}/run") { uid, id, b ->
        val z = owned(uid, "zones", id, "Zone")
        val sec = (b["duration_sec"] as? JsonPrimitive)?.intOrNull?.takeIf { it > 0 } ?: throw fail(400, "duration_sec must be a positive number")
        setZone(z, true, "manual", "started manually for ${(sec + 59) / 60} min")
    }
    api(HttpMethod.Post, "/api/zones/{id}/stop") { uid, id, _ -> setZone(owned(uid, "zones", id, "Zone"), false, null, "stopped") }
    api(HttpMethod.Post, "/api/controllers/{id}/command") { uid, id, b ->
        val c = owned(uid, "controllers", id, "Controller")
        if (b.str("type") != "stop_all") throw fail(400, "Unsupported command type: ${b.str("type")}")
        Store.update("zones", json("is_active" to false, "run_started_at" to null, "run_source" to null)) { it.str("controller_id") == id }
        event(id, null, "all_stopped", "All zones stopped on ${c.str("name")}")
        command()
    }
    api(HttpMethod.Put, "/api/schedules/{id}") { uid, id, b ->
        owned(uid, "schedules", id, "Schedule")
        val on = (b["is_enabled"] as? JsonPrimitive)?.booleanOrNull ?: throw fail(400, "is_enabled must be a boolean")
        Store.update("schedules", json("is_enabled" to on)) { it.str("id") == id }.first()
    }
    api(HttpMethod.Post, "/api/schedules/{id}/run") { uid, id, _ ->
        val s = owned(uid, "schedules", id, "Schedule")
        val z = Store.rows("zones").filter { it.str("controller_id") == s.str("controller_id") && it.str("is_enabled") == "true" }
            .minByOrNull { it.str("zone_number")!!.toInt() } ?: throw fail(400, "Schedule has no enabled zone")
        setZone(z, true, "schedule", "started by ${s.str("name")}")
    }
    api(HttpMethod.Patch, "/api/controllers/{id}/weather") { uid, id, b ->
        val c = owned(uid, "controllers", id, "Controller")
        if (b.isEmpty() || b.values.any { (it as? JsonPrimitive)?.booleanOrNull == null }) throw fail(400, "Weather settings must be booleans")
        val cfg = JsonObject((c["weather_config"] as? JsonObject ?: json()) + b)
        Store.update("controllers", json("weather_config" to cfg)) { it.str("id") == id }
        json("weather_config" to cfg)
    }
    api(HttpMethod.Post, "/api/controllers/{id}/weather") { uid, id, b ->
        owned(uid, "controllers", id, "Controller")
        if (b.str("action") != "water_anyway") throw fail(400, "Unsupported action: ${b.str("action")}")
        Store.update("controllers", json("rain_delay_active" to false)) { it.str("id") == id }
        event(id, null, "rain_delay_cleared", "Rain delay cleared: watering anyway")
        command()
    }
}
