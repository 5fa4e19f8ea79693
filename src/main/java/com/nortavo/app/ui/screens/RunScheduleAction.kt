/*
 * Bundles what running a schedule needs into an object that is itself a (Schedule) -> Unit, so it
 * can be passed wherever that callback type is expected.
 */
package com.nortavo.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.nortavo.core.model.Schedule
import com.nortavo.core.model.Zone
import com.nortavo.core.repository.DashboardApi
import com.nortavo.core.repository.NliRepository
import kotlinx.coroutines.CoroutineScope

internal class RunScheduleAction(
    private val scope: CoroutineScope,
    private val api: DashboardApi,
    private val snackbar: SnackbarHostState,
    private val pendingScheduleIds: MutableState<Set<String>>,
    private val repo: NliRepository,
    private val controllerId: String?,
    private val zones: MutableState<List<Zone>>,
) : (Schedule) -> Unit {
    /**
     * Each call forwards every captured value plus the tapped schedule, in runSchedule's
     * positional order.
     */
    override fun invoke(schedule: Schedule) = runSchedule(
        scope, api, snackbar, pendingScheduleIds, repo, controllerId, zones, schedule,
    )
}
