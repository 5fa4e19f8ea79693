package com.nortavo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nortavo.app.ui.elapsedSince
import com.nortavo.app.ui.formatInstant
import com.nortavo.app.ui.theme.NliColors
import com.nortavo.core.model.Event
import com.nortavo.core.model.LorawanDevice
import com.nortavo.core.model.Schedule
import com.nortavo.core.model.Sensor
import com.nortavo.core.model.Zone
import kotlin.math.roundToInt

/**
 * The detail's tab row: a Tab per [DetailTab], the list tabs labelled with their counts; selecting one sets [tab].
 * A lambda, not a class implementing the composable function type: the Compose compiler gives such a class no
 * erased invoke bridge, so it fails (AbstractMethodError) when called through the function type.
 */
internal fun ControllerDetailTabsContent(
    tab: MutableState<DetailTab>,
    zones: MutableState<List<Zone>>,
    schedules: MutableState<List<Schedule>>,
    sensors: MutableState<List<Sensor>>,
    events: MutableState<List<Event>>,
): @Composable () -> Unit = {
    DetailTab.entries.forEach { t ->
        val count = when (t) {
            DetailTab.ZONES -> zones.value.size
            DetailTab.SCHEDULES -> schedules.value.size
            DetailTab.SENSORS -> sensors.value.size
            DetailTab.EVENTS -> events.value.size
            else -> null
        }
        val label = count?.let { "${t.label} ($it)" } ?: t.label
        Tab(selected = tab.value == t, onClick = { tab.value = t }, text = { Text(label) })
    }
}

/** A list tab's column: 16.dp around, 12.dp between items. */
@Composable
private fun TabList(content: LazyListScope.() -> Unit) = LazyColumn(
    modifier = Modifier.fillMaxSize(),
    contentPadding = PaddingValues(16.dp),
    verticalArrangement = Arrangement.spacedBy(12.dp),
    content = content,
)

@Composable
internal fun ZonesList(
    zones: List<Zone>,
    pendingZoneIds: Set<String>,
    onZonePicked: (Zone) -> Unit,
    onZoneAction: (Zone) -> Unit,
) = TabList {
    val content = ZonesListItemContent(zones, pendingZoneIds, onRunRequest = onZonePicked, onStop = onZoneAction)
    items(
        count = zones.size,
        key = ZonesListKeyAt(Zone::id, zones),
        contentType = ZonesListContentTypeAt(ZonesListNullContentType, zones),
        // Called, not passed: as the function type the content class fails (see ControllerDetailTabsContent).
        itemContent = { content(this, it) },
    )
}

@Suppress("UNCHECKED_CAST")
@Composable
internal fun SchedulesList(
    schedules: List<Schedule>,
    pendingScheduleIds: Set<String>,
    onScheduleToggle: (Schedule, Boolean) -> Unit,
    onScheduleRun: (Schedule) -> Unit,
) = TabList {
    val content = SchedulesListItemContent(schedules, pendingScheduleIds, onRunNow = onScheduleRun, onToggle = onScheduleToggle)
    items(
        count = schedules.size,
        // Ids are never null, so the key function is the (Int) -> Any that items expects.
        key = SchedulesListItemKeyFn({ (it as Schedule).id }, schedules) as (Int) -> Any,
        contentType = SchedulesListItemContentTypeFn(SchedulesListNullContentType, schedules),
        itemContent = { content(this, it) },
    )
}

/** A zone: name, type, how long it has run; Run (asks for a duration) or Stop, a spinner while a request is in flight. */
@Composable
internal fun ZoneCard(zone: Zone, isBusy: Boolean, onRunRequest: () -> Unit, onStop: () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(zone.displayName, style = MaterialTheme.typography.titleMedium)
                zone.zoneType?.let { type ->
                    Text(type.replace('_', ' ').replaceFirstChar { it.uppercase() }, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                if (zone.isActive) {
                    val running = listOfNotNull("Running", elapsedSince(zone.runStartedAt)).joinToString(" · ")
                    Text(running, color = NliColors.success)
                }
            }
            when {
                isBusy -> CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
                zone.isActive -> Button(onClick = onStop, colors = ButtonDefaults.buttonColors(containerColor = NliColors.danger)) {
                    Text("Stop")
                }
                else -> OutlinedButton(onClick = onRunRequest, enabled = zone.isEnabled) { Text("Run") }
            }
        }
    }
}

/** Sensors with their LoRaWAN device's battery and signal when they have one. */
@Composable
internal fun SensorsList(sensors: List<Sensor>, lorawanBySensor: Map<String, LorawanDevice>) = TabList {
    items(sensors, key = { it.id }) { sensor ->
        val device = lorawanBySensor[sensor.id]
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp)) {
                Text(sensor.getDisplayName(), style = MaterialTheme.typography.titleMedium)
                Text(sensor.getTypeLabel(), color = MaterialTheme.colorScheme.onSurfaceVariant)
                if (device != null) {
                    Text(
                        listOfNotNull(
                            device.batteryPct?.let { "Battery ${it.roundToInt()}%" },
                            device.rssi?.let { "RSSI $it dBm" },
                            device.snr?.let { "SNR $it dB" },
                        ).joinToString(" · "),
                    )
                }
            }
        }
    }
}

/** Events as fetched (newest first): message, type, severity and time. */
@Composable
internal fun EventsList(events: List<Event>) = TabList {
    items(events, key = { it.id }) { event ->
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp)) {
                Text(event.message ?: event.eventType ?: "Event", style = MaterialTheme.typography.titleMedium)
                Text(
                    listOfNotNull(event.eventType, event.severity, formatInstant(event.createdAt)).joinToString(" · "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
