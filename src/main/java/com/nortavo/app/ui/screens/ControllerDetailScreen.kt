/*
 * Shows one controller and keeps all of its screen state in remembered MutableStates. Those states
 * go to ControllerDetailContent and to the actions in ControllerDetailActions. A first effect
 * loads the controller, zones, schedules, sensors, LoRaWAN devices and events one after another,
 * then clears loading. A second effect waits for that and loads the daily usage, and it loads
 * again on each period change. Tapping Run on a zone sets pickerZone. The duration dialog then
 * clears pickerZone and calls runZone with the chosen seconds.
 */
package com.nortavo.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.nortavo.app.ui.MainEffect
import com.nortavo.app.ui.rememberMainScope
import com.nortavo.core.model.Controller
import com.nortavo.core.model.Event
import com.nortavo.core.model.LorawanDevice
import com.nortavo.core.model.Schedule
import com.nortavo.core.model.Sensor
import com.nortavo.core.model.Zone
import com.nortavo.core.repository.DashboardApi
import com.nortavo.core.repository.NliRepository
import java.time.Instant
import java.time.temporal.ChronoUnit

/** One controller: its tabs, the run-duration picker and the snackbar for the dashboard's answers. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ControllerDetailScreen(controllerId: String, api: DashboardApi, onBack: () -> Unit) {
    val repository = remember { NliRepository() }
    // Actions launched in this scope write their pending sets and reloaded lists on the main
    // thread.
    val scope = rememberMainScope()
    val snackbar = remember { SnackbarHostState() }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val controller = remember { mutableStateOf<Controller?>(null) }
    val tab = remember { mutableStateOf(DetailTab.ZONES) }
    val zones = remember { mutableStateOf(emptyList<Zone>()) }
    val schedules = remember { mutableStateOf(emptyList<Schedule>()) }
    val sensors = remember { mutableStateOf(emptyList<Sensor>()) }
    // Keyed by sensorId. Devices without one are dropped, and if two devices share a sensorId,
    // toMap keeps the later one.
    val lorawanBySensor = remember { mutableStateOf(emptyMap<String, LorawanDevice>()) }
    val events = remember { mutableStateOf(emptyList<Event>()) }
    val stopAllPending = remember { mutableStateOf(false) }
    // Ids of zones with a request in flight, kept as a set so several zones can be pending at
    // once.
    val pendingZoneIds = remember { mutableStateOf(emptySet<String>()) }
    // Non-null while the run-duration dialog is open for that zone.
    val pickerZone = remember { mutableStateOf<Zone?>(null) }
    val pendingScheduleIds = remember { mutableStateOf(emptySet<String>()) }
    val usagePeriod = remember { mutableStateOf(UsagePeriod.WEEK) }
    val usageLoading = remember { mutableStateOf(true) }
    val usageDaily = remember { mutableStateOf(emptyList<DailyUsage>()) }
    val weatherPending = remember { mutableStateOf(false) }
    MainEffect(controllerId) {
        // Loads run one after another. The first failure skips the rest, so earlier states stay
        // filled, later ones keep their empty defaults, and its message goes to error.
        runCatching {
            controller.value = repository.fetchController(controllerId)
            zones.value = repository.fetchZones(controllerId)
            schedules.value = repository.fetchSchedules(controllerId)
            sensors.value = repository.fetchSensors(controllerId)
            // All LoRaWAN devices are fetched, not only this controller's; just those that point
            // at a sensor are kept.
            lorawanBySensor.value = repository.fetchLorawanDevices().mapNotNull { d -> d.sensorId?.let { it to d } }.toMap()
            events.value = repository.fetchEvents(controllerId)
        }.onFailure { error.value = it.message ?: "Failed to load" }
        // Set to false on success and on failure alike, which is also what lets the usage effect
        // start.
        loading.value = false
    }
    // Usage waits for the controller (its water cost) and reloads whenever the period changes.
    MainEffect(controllerId, usagePeriod.value, loading.value) {
        // loading.value is a key, so the effect restarts when loading turns false; while it is
        // true the body returns at once.
        if (loading.value) return@MainEffect
        usageLoading.value = true
        // Instant arithmetic in DAYS uses exact 24-hour steps. For a 7-day period, since is now
        // minus 604,800 seconds as an ISO string, not a local midnight.
        val since = Instant.now().minus(usagePeriod.value.days.toLong(), ChronoUnit.DAYS).toString()
        val result = runCatching {
            // waterCostPerGallon is null when the controller failed to load.
            dailyUsage(repository.fetchFlowReadings(controllerId, since), controller.value?.waterCostPerGallon)
        }
        // Cleared before the snackbar because showSnackbar suspends until dismissed. On failure
        // usageDaily keeps its previous value.
        usageLoading.value = false
        result.onSuccess { usageDaily.value = it }.onFailure { snackbar.showSnackbar(it.message ?: "Failed to load usage") }
    }
    // ControllerDetailContent returns a function of the Scaffold's padding, which is called at
    // once.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(controller.value?.name ?: "Controller") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        ControllerDetailContent(
            loading, error, scope, api, controllerId, repository, tab, zones, schedules, sensors, events, stopAllPending,
            snackbar, pendingZoneIds, pickerZone, pendingScheduleIds, usagePeriod, usageLoading, usageDaily,
            lorawanBySensor, controller, weatherPending,
        )(padding)
    }
    // The dialog sits outside the Scaffold and appears whenever pickerZone is set.
    pickerZone.value?.let { zone ->
        RunDurationPicker(zone, onDismiss = { pickerZone.value = null }) { seconds ->
            pickerZone.value = null
            // pickerZone is cleared before the request so the dialog closes at once; progress then
            // shows through pendingZoneIds.
            runZone(scope, api, snackbar, pendingZoneIds, repository, controllerId, zones, zone, seconds)
        }
    }
}

/** Asks how long to run [zone]: a few durations, 10 minutes preselected. */
@Composable
private fun RunDurationPicker(zone: Zone, onDismiss: () -> Unit, onRun: (seconds: Int) -> Unit) {
    // The dialog leaves composition when pickerZone is cleared, so every reopening starts again at
    // 10 minutes.
    val minutes = remember { mutableIntStateOf(10) }
    // Start passes minutes × 60, e.g. 15 → 900 seconds. Cancel or tapping outside only closes the
    // dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Run ${zone.displayName}") },
        text = {
            Column {
                listOf(5, 10, 15, 30).forEach { m ->
                    Row(
                        Modifier.fillMaxWidth().selectable(minutes.intValue == m, onClick = { minutes.intValue = m }),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick is null so the Row's selectable takes the tap, making the whole
                        // row one click target.
                        RadioButton(selected = minutes.intValue == m, onClick = null)
                        Text("$m min")
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { onRun(minutes.intValue * 60) }) { Text("Start") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
