/*
 * Runs the controller screen's backend actions. Each public function wraps launchAction with four
 * things: its DashboardApi call, a reload of the state the call changed, a pending setter and a
 * success text. launchAction marks the action pending at once, then, in a coroutine, makes the
 * call, reloads, clears pending and shows the outcome in the snackbar. Zone and schedule actions
 * track pending per id. Stop-all and the weather actions use a single shared flag.
 */
package com.nortavo.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.nortavo.core.model.Controller
import com.nortavo.core.model.Schedule
import com.nortavo.core.model.Zone
import com.nortavo.core.repository.DashboardApi
import com.nortavo.core.repository.NliRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * What every controller action does: mark pending, make the [call], reload what it changed, clear pending,
 * then show [done], or the failure's message (a DashboardApiException's is written for the user).
 */
private fun launchAction(
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    controllerId: String?,
    setPending: (Boolean) -> Unit,
    done: String,
    call: suspend () -> Unit,
    reload: suspend (controllerId: String) -> Unit,
) {
    // Set before launching, so the spinner is up on the very click that started the action.
    setPending(true)
    scope.launch {
        // call and reload run in order inside one runCatching, so reload is skipped when call
        // fails. A throw from either one, including the !! when controllerId is null, becomes the
        // snackbar text instead of done.
        val message = runCatching { call(); reload(controllerId!!); done }.getOrElse { it.message ?: "Request failed" }
        // Cleared before the snackbar, since showSnackbar suspends until the message is dismissed
        // and the spinner would otherwise stay up that long.
        setPending(false)
        snackbar.showSnackbar(message)
    }
}

/** Sets or clears [id] in a pending-ids holder. */
private fun MutableState<Set<String>>.pendingFor(id: String): (Boolean) -> Unit =
    { value = if (it) value + id else value - id }

/**
 * seconds comes from RunDurationPicker, e.g. 15 min → 900. Only this zone's id enters the pending
 * set, so other zones stay usable.
 */
internal fun runZone(
    scope: CoroutineScope, api: DashboardApi, snackbar: SnackbarHostState, pendingZoneIds: MutableState<Set<String>>,
    repo: NliRepository, controllerId: String?, zones: MutableState<List<Zone>>, zone: Zone, seconds: Int,
) = launchAction(
    scope, snackbar, controllerId, pendingZoneIds.pendingFor(zone.id), "Zone started",
    call = { api.runZone(zone.id, seconds) },
    reload = { zones.value = repo.fetchZones(it) },
)

internal fun stopZone(
    scope: CoroutineScope, api: DashboardApi, snackbar: SnackbarHostState, pendingZoneIds: MutableState<Set<String>>,
    repo: NliRepository, controllerId: String?, zones: MutableState<List<Zone>>, zone: Zone,
) = launchAction(
    scope, snackbar, controllerId, pendingZoneIds.pendingFor(zone.id), "Zone stopped",
    call = { api.stopZone(zone.id) },
    reload = { zones.value = repo.fetchZones(it) },
)

/**
 * A single flag for the whole controller rather than per-zone ids. The call itself needs
 * controllerId, so a null one fails before any request is made.
 */
internal fun stopAll(
    scope: CoroutineScope, api: DashboardApi, controllerId: String?, snackbar: SnackbarHostState,
    stopAllPending: MutableState<Boolean>, repo: NliRepository, zones: MutableState<List<Zone>>,
) = launchAction(
    scope, snackbar, controllerId, { stopAllPending.value = it }, "All zones stopped",
    call = { api.stopAll(controllerId!!) },
    reload = { zones.value = repo.fetchZones(it) },
)

/**
 * The snackbar text follows the requested enabled value, not the schedules that are reloaded
 * afterwards.
 */
internal fun toggleSchedule(
    scope: CoroutineScope, api: DashboardApi, snackbar: SnackbarHostState, pendingScheduleIds: MutableState<Set<String>>,
    repo: NliRepository, controllerId: String?, schedules: MutableState<List<Schedule>>, schedule: Schedule,
    enabled: Boolean,
) = launchAction(
    scope, snackbar, controllerId, pendingScheduleIds.pendingFor(schedule.id),
    if (enabled) "Schedule enabled" else "Schedule disabled",
    call = { api.setScheduleEnabled(schedule.id, enabled) },
    reload = { schedules.value = repo.fetchSchedules(it) },
)

/**
 * Marks the schedule as pending but reloads the zones, not the schedules.
 */
internal fun runSchedule(
    scope: CoroutineScope, api: DashboardApi, snackbar: SnackbarHostState, pendingScheduleIds: MutableState<Set<String>>,
    repo: NliRepository, controllerId: String?, zones: MutableState<List<Zone>>, schedule: Schedule,
) = launchAction(
    scope, snackbar, controllerId, pendingScheduleIds.pendingFor(schedule.id), "Schedule started",
    call = { api.runSchedule(schedule.id) },
    reload = { zones.value = repo.fetchZones(it) },
)

/**
 * This function and waterAnyway share weatherPending and both reload only the controller. skip is
 * sent as the value of the skip_enabled setting.
 */
internal fun toggleWeatherSkip(
    api: DashboardApi, controllerId: String?, scope: CoroutineScope, snackbar: SnackbarHostState,
    weatherPending: MutableState<Boolean>, repo: NliRepository, controller: MutableState<Controller?>, skip: Boolean,
) = launchAction(
    scope, snackbar, controllerId, { weatherPending.value = it }, if (skip) "Weather skip on" else "Weather skip off",
    call = { api.setWeatherConfig(controllerId!!, "skip_enabled", skip) },
    reload = { controller.value = repo.fetchController(it) },
)

internal fun waterAnyway(
    api: DashboardApi, controllerId: String?, snackbar: SnackbarHostState, scope: CoroutineScope,
    weatherPending: MutableState<Boolean>, repo: NliRepository, controller: MutableState<Controller?>,
) = launchAction(
    scope, snackbar, controllerId, { weatherPending.value = it }, "Watering despite the weather",
    call = { api.waterAnyway(controllerId!!) },
    reload = { controller.value = repo.fetchController(it) },
)

/** The weather tab's refresh: reloads the controller (weather config, rain delay); the dashboard has no call for it. */
internal fun weatherRefreshAction(
    scope: CoroutineScope, api: DashboardApi, controllerId: String, snackbar: SnackbarHostState,
    weatherPending: MutableState<Boolean>, repository: NliRepository, controller: MutableState<Controller?>,
): () -> Unit = {
    launchAction(
        scope, snackbar, controllerId, { weatherPending.value = it }, "Weather updated",
        call = {},
        reload = { controller.value = repository.fetchController(it) },
    )
}
