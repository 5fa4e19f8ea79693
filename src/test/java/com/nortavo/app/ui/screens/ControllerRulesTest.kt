/*
 * Checks four rules of the phone app: how daily water use is summed from flow readings, how
 * fetched flow readings are trimmed and ordered, how dashboard HTTP failures turn into a status
 * and message, and which controllers are listed. The dashboard test gets its replies from its own
 * local HTTP server, while the others use data reached through the NliSupabase client.
 */
package com.nortavo.app.ui.screens

import com.nortavo.app.BackendRule
import com.nortavo.core.model.SensorReading
import com.nortavo.core.repository.DashboardApi
import com.nortavo.core.repository.DashboardApiException
import com.nortavo.core.repository.NliRepository
import com.nortavo.core.supabase.NliSupabase
import com.sun.net.httpserver.HttpServer
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.postgrest.postgrest
import java.net.InetSocketAddress
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ControllerRulesTest {
    @get:Rule val backend = BackendRule()

    @Test
    fun usageIsRateTimesMinutesToTheNextReadingPerLocalDay() {
        // 2 gpm for 5 min, 4 gpm ending a run (1 min), 3 gpm for 2 min across UTC midnight, 1 gpm last (1 min).
        val readings = listOf("01T06:00" to 2.0, "01T06:05" to 4.0, "01T23:58" to 3.0, "02T00:00" to 1.0)
            .map { (time, gpm) -> SensorReading("2024-05-${time}:00Z", gpm) }
        val may1 = LocalDate.of(2024, 5, 1)
        // In UTC the first three readings fall on May 1: 2×5 + 4×1 + 3×2 = 20, and 20×0.5 gives
        // 10. The last reading counts 1 minute at 1 gpm on May 2, giving 1 and 0.5.
        val utc = dailyUsage(readings, 0.5, ZoneOffset.UTC)
        assertEquals(listOf(DailyUsage(may1, 20.0, 10.0), DailyUsage(may1.plusDays(1), 1.0, 0.5)), utc)
        // Chicago is UTC−5 in May, so 00:00Z on May 2 is 19:00 on May 1 locally and all 21 land on
        // one day. A null rate gives 0.0 for the second figure.
        assertEquals(listOf(DailyUsage(may1, 21.0, 0.0)), dailyUsage(readings, null, ZoneId.of("America/Chicago")))
    }

    @Test
    fun flowReadingsPastTheCapKeepTheNewestOldestFirst() = runBlocking {
        val start = Instant.now().minus(4, ChronoUnit.DAYS)
        // This makes 10,001 rows 30 s apart, so the newest is start + 300,000 s, about 3.5 days on
        // and still before now.
        val rows = (0..10_000).map { i ->
            buildJsonObject { put("controller_id", "ctl-front"); put("time", start.plusSeconds(30L * i).toString()); put("flow_rate_gpm", 1) }
        }
        NliSupabase.client.postgrest.from("sensor_readings").insert(rows)
        val times = NliRepository().fetchFlowReadings("ctl-front", start.toString()).map { Instant.parse(it.time) }
        // The newest inserted reading must survive the trimming, and the list must come back in
        // ascending time.
        assertEquals(start.plusSeconds(300_000), times.last())
        assertEquals(times.sorted(), times)
    }

    @Test
    fun dashboardErrorMessagesAndCommandId() = runBlocking {
        val replies = mapOf("a" to (401 to ""), "b" to (403 to "<html/>"), "c" to (404 to ""), "d" to (500 to ""),
            "e" to (400 to """{"error":"Bad zone"}"""), "f" to (200 to "{}"), "g" to (200 to """{"command_id":"cmd-1"}"""))
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
        // Each request path is /api/zones/<id>/run, so index 3 of the split is the zone id that
        // picks the canned reply.
        server.createContext("/") { ex ->
            val (status, body) = replies.getValue(ex.requestURI.path.split("/")[3]) // /api/zones/<id>/run
            // A length of -1 tells HttpServer to send no body, which is how the empty replies go
            // out.
            ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.length.toLong())
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        val api = DashboardApi("http://127.0.0.1:${server.address.port}")
        val failure: suspend (String) -> Pair<Int, String?> = { zone ->
            (runCatching { api.runZone(zone, 60) }.exceptionOrNull() as DashboardApiException).let { it.status to it.message }
        }
        assertEquals(
            listOf(401 to "Session expired — sign in again", 403 to "You don't have access to that zone",
                404 to "You don't have access to that zone", 500 to "Request failed (500)", 400 to "Bad zone"),
            listOf("a", "b", "c", "d", "e").map { failure(it) },
        )
        assertEquals(listOf("", "cmd-1"), listOf(api.runZone("f", 60), api.runZone("g", 60)))
        NliSupabase.client.auth.clearSession()
        // The server would answer 200 for zone g, so this 401 must come from the client once no
        // session is left.
        assertEquals(401 to "Not signed in", failure("g"))
        server.stop(0)
    }

    @Test
    fun controllersLeaveOutInactiveAndLorawanVirtualButKeepNullHardware() = runBlocking {
        // Seed: "Old Garage" is inactive, "LoRa Gateway" is lorawan_virtual, "Backyard" has no hardware_type.
        assertEquals(listOf("Backyard", "Front Yard"), NliRepository().fetchControllers().map { it.name })
    }
}
