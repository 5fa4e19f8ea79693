package com.nortavo.app.ui.screens
// TEMPORARY development scaffolding (signatures only); replaced by the real controller detail code.
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.nortavo.core.model.Controller
import com.nortavo.core.model.Event
import com.nortavo.core.model.LorawanDevice
import com.nortavo.core.model.Schedule
import com.nortavo.core.model.Sensor
import com.nortavo.core.model.Zone
import com.nortavo.core.repository.DashboardApi
import com.nortavo.core.repository.NliRepository
import kotlinx.coroutines.CoroutineScope
@Composable fun ControllerDetailScreen(controllerId: String, api: DashboardApi, onBack: () -> Unit) {}
internal class ControllerDetailTabsContent(tab: MutableState<DetailTab>, zones: MutableState<List<Zone>>, schedules: MutableState<List<Schedule>>, sensors: MutableState<List<Sensor>>, events: MutableState<List<Event>>) : @Composable () -> Unit { @Composable override fun invoke() {} }
@Composable internal fun ZonesList(zones: List<Zone>, pendingZoneIds: Set<String>, onZonePicked: (Zone) -> Unit, onZoneAction: (Zone) -> Unit) {}
@Composable internal fun SchedulesList(schedules: List<Schedule>, pendingScheduleIds: Set<String>, onScheduleToggle: (Schedule, Boolean) -> Unit, onScheduleRun: (Schedule) -> Unit) {}
@Composable internal fun UsageTab(period: UsagePeriod, onPeriodChange: (UsagePeriod) -> Unit, loading: Boolean, daily: List<DailyUsage>) {}
@Composable internal fun SensorsList(sensors: List<Sensor>, lorawanBySensor: Map<String, LorawanDevice>) {}
@Composable internal fun WeatherTab(controller: Controller?, pending: Boolean, onRefresh: () -> Unit, onSync: (Boolean) -> Unit, onRetry: () -> Unit) {}
@Composable internal fun EventsList(events: List<Event>) {}
@Composable internal fun ZoneCard(zone: Zone, isBusy: Boolean, onRunRequest: () -> Unit, onStop: () -> Unit) {}
internal fun weatherRefreshAction(scope: CoroutineScope, api: DashboardApi, controllerId: String, snackbar: SnackbarHostState, weatherPending: MutableState<Boolean>, repository: NliRepository, controller: MutableState<Controller?>): () -> Unit = {}
internal fun stopAll(scope: CoroutineScope, api: DashboardApi, controllerId: String?, snackbar: SnackbarHostState, stopAllPending: MutableState<Boolean>, repo: NliRepository, zones: MutableState<List<Zone>>) {}
internal fun stopZone(scope: CoroutineScope, api: DashboardApi, snackbar: SnackbarHostState, pendingZoneIds: MutableState<Set<String>>, repo: NliRepository, controllerId: String?, zones: MutableState<List<Zone>>, zone: Zone) {}
internal fun toggleSchedule(scope: CoroutineScope, api: DashboardApi, snackbar: SnackbarHostState, pendingScheduleIds: MutableState<Set<String>>, repo: NliRepository, controllerId: String?, schedules: MutableState<List<Schedule>>, schedule: Schedule, enabled: Boolean) {}
internal fun runSchedule(scope: CoroutineScope, api: DashboardApi, snackbar: SnackbarHostState, pendingScheduleIds: MutableState<Set<String>>, repo: NliRepository, controllerId: String?, zones: MutableState<List<Zone>>, schedule: Schedule) {}
internal fun toggleWeatherSkip(api: DashboardApi, controllerId: String?, scope: CoroutineScope, snackbar: SnackbarHostState, weatherPending: MutableState<Boolean>, repo: NliRepository, controller: MutableState<Controller?>, skip: Boolean) {}
internal fun waterAnyway(api: DashboardApi, controllerId: String?, snackbar: SnackbarHostState, scope: CoroutineScope, weatherPending: MutableState<Boolean>, repo: NliRepository, controller: MutableState<Controller?>) {}
