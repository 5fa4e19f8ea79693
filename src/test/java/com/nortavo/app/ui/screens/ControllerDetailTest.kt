/*
 * Runs each tab of the seeded Front Yard controller's detail screen as the customer. open goes
 * from home into the controller, waits for its first zone and can select a tab. runFirstZone
 * starts the first zone through its run dialog, with an optional duration. Where the seed lacks
 * what a tab needs, tests add rows to Backend before opening, and they read Backend's events to
 * check side effects.
 */
package com.nortavo.app.ui.screens

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.nortavo.app.BackendRule
import com.nortavo.app.MainActivity
import com.nortavo.app.waitForText
import com.nortavo.stubs.Backend
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The seeded "Front Yard" controller, opened from home, one test a tab. */
@RunWith(RobolectricTestRunner::class)
class ControllerDetailTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun open(tab: String? = null) {
        compose.waitForText("Front Yard")
        compose.onNodeWithText("Front Yard").performClick()
        compose.waitForText("Front Lawn")
        // Tab labels are matched by substring and scrolled to, because a label may hold more text
        // and the tab row may not show every tab.
        tab?.let { compose.onNodeWithText(it, substring = true).performScrollTo().performClick() }
    }

    /**
     * Without minutes, the dialog's preselected duration is used.
     */
    private fun runFirstZone(minutes: String? = null) {
        compose.onAllNodesWithText("Run")[0].performClick()
        minutes?.let { compose.onNodeWithText(it).performClick() }
        compose.onNodeWithText("Start").performClick()
    }

    @Test
    fun zonesRunForAPickedDurationStopAndStopAll() {
        open()
        // With nothing running, the stop-all button reads "No zones running" and is disabled.
        compose.onNodeWithText("No zones running").assertIsNotEnabled()
        runFirstZone("15 min")
        compose.waitForText("Running")
        // The manual start is recorded as an event that names the zone and the 15-minute duration.
        assertTrue(Backend.rows("events").any { "Front Lawn started manually for 15 min" in it.toString() })
        compose.onNodeWithText("Stop All Zones").assertIsEnabled()
        // Stop ends only the running zone; Stop All Zones is exercised on the second run.
        compose.onNodeWithText("Stop").performClick()
        compose.waitForText("Zone stopped")
        compose.onNodeWithText("No zones running").assertIsNotEnabled()
        runFirstZone()
        compose.waitForText("Running")
        compose.onNodeWithText("Stop All Zones").performClick()
        compose.waitForText("All zones stopped")
        compose.onNodeWithText("No zones running").assertIsNotEnabled()
    }

    @Test
    fun schedulesSwitchOffAndOnAndRunNow() {
        open("Schedules")
        compose.waitForText("Morning Lawn")
        // The first toggle is the first schedule's enable switch, and it is expected on at the
        // start.
        compose.onAllNodes(isToggleable())[0].assertIsOn().performClick()
        compose.waitForText("Schedule disabled")
        compose.onAllNodes(isToggleable())[0].assertIsOff().performClick()
        compose.waitForText("Schedule enabled")
        compose.onAllNodes(isToggleable())[0].assertIsOn()
        compose.onAllNodesWithText("Run now")[0].performClick()
        compose.waitForText("Schedule started")
    }

    @Test
    fun usageTotalsPerPeriod() {
        // The seed's non-zero readings are 1, 2, 3, 6, 45 and 80 days old; one more makes 30 days differ from 7.
        val at = Instant.now().minus(20, ChronoUnit.DAYS).toString()
        // The inserted reading is 10 gpm. When no reading follows within 10 minutes, dailyUsage
        // counts it for one minute, adding exactly 10 gal, so 15.6 for 7 days becomes 25.6 for 30
        // days. The 90-day total then adds the 45- and 80-day readings, giving 31.8.
        Backend.insert("sensor_readings", buildJsonObject {
            put("controller_id", "ctl-front"); put("time", at); put("flow_rate_gpm", 10)
        })
        open("Usage")
        compose.waitForText("Total: 15.6 gal · $0.08")
        compose.onNodeWithText("30 Days").performClick()
        compose.waitForText("Total: 25.6 gal · $0.13")
        compose.onNodeWithText("90 Days").performClick()
        compose.waitForText("Total: 31.8 gal · $0.16")
    }

    @Test
    fun sensorsShowBatteryAndSignal() {
        // The seed's only active LoRaWAN device is on a hidden controller: give Front Yard's soil probe one.
        Backend.insert("lorawan_devices", buildJsonObject {
            // The device row links to the soil probe through sensor_id and supplies the battery
            // and signal figures that the tab formats below.
            put("id", "ld-soil"); put("sensor_id", "sen-soil"); put("battery_pct", 64); put("rssi", -90); put("snr", 8.5)
        })
        open("Sensors")
        // The expected text gives the battery percentage, RSSI in dBm and SNR in dB, joined by
        // middle dots.
        compose.waitForText("Battery 64% · RSSI -90 dBm · SNR 8.5 dB")
        compose.onNodeWithText("Main Flow Meter").assertExists()
    }

    @Test
    fun weatherSkipSwitchAndWaterAnyway() {
        open("Weather")
        // The seed starts with a rain delay. Water anyway clears it, and the button is disabled
        // afterwards.
        compose.waitForText("Rain delay active")
        compose.onNodeWithText("Water anyway").performClick()
        compose.waitForText("No rain delay")
        compose.onNodeWithText("Water anyway").assertIsNotEnabled()
        // The only toggle on this tab is the weather-skip switch, which is on at the start.
        compose.onNode(isToggleable()).assertIsOn().performClick()
        compose.waitForText("Weather skip off")
        compose.onNode(isToggleable()).assertIsOff()
    }

    @Test
    fun eventsNewestFirst() {
        open("Events")
        compose.waitForText("Front Lawn stopped")
        val top = { text: String -> compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("Front Lawn stopped") < top("Front Lawn started by Morning Lawn"))
    }

    @Test
    fun dashboardErrorShowsInSnackbar() {
        open()
        // Resetting Backend signs every session out, so the app's next dashboard call fails.
        Backend.reset() // signs everybody out: the app's token is no longer valid
        runFirstZone()
        // The failure's message appears in the snackbar unchanged.
        compose.waitForText("Not authenticated")
    }
}
