/*
 * Draws the controller detail screen from state holders it is given: a spinner while loading, an
 * error message, or a tab row with the selected tab's content beneath it. Its own lambdas write
 * only pickerZone and usagePeriod. The stop, schedule and weather action objects it builds are
 * handed the same holders and the snackbar, so they can update the screen. Each action is wrapped
 * in remember keyed on some of scope, api, controllerId and repository, so the same object is
 * reused across recompositions until one of those keys changes.
 */
package com.nortavo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.nortavo.app.ui.theme.NliColors
import com.nortavo.core.model.Controller
import com.nortavo.core.model.Event
import com.nortavo.core.model.LorawanDevice
import com.nortavo.core.model.Schedule
import com.nortavo.core.model.Sensor
import com.nortavo.core.model.Zone
import com.nortavo.core.repository.DashboardApi
import com.nortavo.core.repository.NliRepository

import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own. Every value shown comes from the MutableState holders, so reading a
 * holder's value inside invoke subscribes that composition to it, and a change in any of them
 * recomposes the screen.
 */
internal class ControllerDetailContent(
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val scope: CoroutineScope,
    private val api: DashboardApi,
    private val controllerId: String,
    private val repository: NliRepository,
    private val tab: MutableState<DetailTab>,
    private val zones: MutableState<List<Zone>>,
    private val schedules: MutableState<List<Schedule>>,
    private val sensors: MutableState<List<Sensor>>,
    private val events: MutableState<List<Event>>,
    private val stopAllPending: MutableState<Boolean>,
    private val snackbar: SnackbarHostState,
    private val pendingZoneIds: MutableState<Set<String>>,
    private val pickerZone: MutableState<Zone?>,
    private val pendingScheduleIds: MutableState<Set<String>>,
    private val usagePeriod: MutableState<UsagePeriod>,
    private val usageLoading: MutableState<Boolean>,
    private val usageDaily: MutableState<List<DailyUsage>>,
    private val lorawanBySensor: MutableState<Map<String, LorawanDevice>>,
    private val controller: MutableState<Controller?>,
    private val weatherPending: MutableState<Boolean>,
) {
    /**
     * Called like a composable function with the scaffold's inner padding. It is applied to
     * whichever root layout is chosen, so content never sits under bars.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Loading is checked first, so when loading is true and error is set at the same time, the
        // spinner wins and the message stays hidden until loading turns false.
        when {
            loading.value -> {
                Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
            // The message and the tabs are exclusive: while error holds any non-null string, even
            // an empty one, no tab content or stop-all button is drawn.
            error.value != null -> {
                Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    // The non-null assertion is reached only in this branch, which is entered when
                    // error.value was just found non-null.
                    Text(
                        text = error.value!!,
                        modifier = Modifier.padding(24.dp),
                        color = NliColors.danger,
                    )
                }
            }
            else -> {
                // The tab row, the optional stop-all button and the tab body are stacked top to
                // bottom, starting at the top-left corner.
                Column(
                    modifier = Modifier.fillMaxSize().padding(padding),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The highlighted tab is the DetailTab ordinal. The tabs emitted by
                    // ControllerDetailTabsContent must therefore follow the enum's declaration
                    // order, or the indicator marks the wrong tab.
                    ScrollableTabRow(
                        selectedTabIndex = tab.value.ordinal,
                        containerColor = MaterialTheme.colorScheme.background,
                        edgePadding = 8.dp,
                        tabs = ControllerDetailTabsContent(
                            tab = tab,
                            zones = zones,
                            schedules = schedules,
                            sensors = sensors,
                            events = events,
                        ),
                    )

                    // The stop-all button exists only on the zones tab and sits above the zone
                    // list.
                    if (tab.value == DetailTab.ZONES) {
                        // The button is enabled only if at least one zone reports isActive and no
                        // stop-all request is pending. For example, with three zones of which one
                        // is active and stopAllPending false, it is enabled. Once stopAllPending
                        // turns true, it disables until the action clears it.
                        val anyActive = zones.value.any { it.isActive }
                        Button(
                            onClick = remember(scope, api, controllerId, repository) {
                                StopAllAction(
                                    scope = scope,
                                    api = api,
                                    controllerId = controllerId,
                                    snackbar = snackbar,
                                    stopAllPending = stopAllPending,
                                    repo = repository,
                                    zones = zones,
                                )
                            },
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                            enabled = anyActive && !stopAllPending.value,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = NliColors.danger,
                            ),
                        ) {
                            // The button label is produced by StopAllButtonContent, given the same
                            // anyActive value that drives enabled plus the pending holder.
                            with(StopAllButtonContent(anyRunning = anyActive, stopAllPending = stopAllPending)) { invoke() }
                        }
                    }

                    // The body below the row is picked by the same tab value that drives
                    // selectedTabIndex, so the row and the content always agree.
                    when (tab.value) {
                        DetailTab.ZONES -> ZonesList(
                            zones = zones.value,
                            pendingZoneIds = pendingZoneIds.value,
                            onZonePicked = { pickerZone.value = it },
                            onZoneAction = remember(scope, api, repository, controllerId) {
                                StopZoneAction(
                                    scope = scope,
                                    api = api,
                                    snackbar = snackbar,
                                    pendingZoneIds = pendingZoneIds,
                                    repo = repository,
                                    controllerId = controllerId,
                                    zones = zones,
                                )
                            },
                        )
                        // Toggle and run both receive pendingScheduleIds, so a schedule id placed
                        // there by either action is seen by the list through the same set. Only
                        // the run action also gets the zones holder.
                        DetailTab.SCHEDULES -> SchedulesList(
                            schedules = schedules.value,
                            pendingScheduleIds = pendingScheduleIds.value,
                            onScheduleToggle = remember(scope, api, repository, controllerId) {
                                ToggleScheduleAction(
                                    scope = scope,
                                    api = api,
                                    snackbar = snackbar,
                                    pendingScheduleIds = pendingScheduleIds,
                                    repo = repository,
                                    controllerId = controllerId,
                                    schedules = schedules,
                                )
                            },
                            onScheduleRun = remember(scope, api, repository, controllerId) {
                                RunScheduleAction(
                                    scope = scope,
                                    api = api,
                                    snackbar = snackbar,
                                    pendingScheduleIds = pendingScheduleIds,
                                    repo = repository,
                                    controllerId = controllerId,
                                    zones = zones,
                                )
                            },
                        )
                        // Changing the period only writes usagePeriod. usageLoading and usageDaily
                        // are read here, never written, so the chart shows whatever those holders
                        // hold.
                        DetailTab.USAGE -> UsageTab(
                            period = usagePeriod.value,
                            onPeriodChange = { usagePeriod.value = it },
                            loading = usageLoading.value,
                            daily = usageDaily.value,
                        )
                        // Sensor rows get the whole LoRaWAN map keyed by sensor id string, not a
                        // per-row lookup.
                        DetailTab.SENSORS -> SensorsList(
                            sensors = sensors.value,
                            lorawanBySensor = lorawanBySensor.value,
                        )
                        // All three weather callbacks share weatherPending and the controller
                        // holder, so a request started from any one of them sets the single
                        // pending flag that WeatherTab receives.
                        DetailTab.WEATHER -> WeatherTab(
                            controller = controller.value,
                            pending = weatherPending.value,
                            onRefresh = remember(scope, repository, controllerId, api) {
                                weatherRefreshAction(
                                    scope = scope,
                                    api = api,
                                    controllerId = controllerId,
                                    snackbar = snackbar,
                                    weatherPending = weatherPending,
                                    repository = repository,
                                    controller = controller,
                                )
                            },
                            onSync = remember(scope, repository, controllerId, api) {
                                ToggleWeatherSkipAction(
                                    scope = scope,
                                    api = api,
                                    controllerId = controllerId,
                                    snackbar = snackbar,
                                    weatherPending = weatherPending,
                                    repo = repository,
                                    controller = controller,
                                )
                            },
                            onRetry = remember(scope, repository, controllerId, api) {
                                WaterAnywayAction(
                                    scope = scope,
                                    api = api,
                                    controllerId = controllerId,
                                    snackbar = snackbar,
                                    weatherPending = weatherPending,
                                    repo = repository,
                                    controller = controller,
                                )
                            },
                        )
                        // Events are shown as a plain list with no callbacks, so this tab offers
                        // no actions of its own.
                        DetailTab.EVENTS -> EventsList(events = events.value)
                    }
                }
            }
        }
    }
}
