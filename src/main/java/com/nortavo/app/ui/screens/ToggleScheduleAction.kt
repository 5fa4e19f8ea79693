/*
 * Wraps schedule enabling and disabling as a (Schedule, Boolean) -> Unit that pairs the schedule
 * with its requested enabled value.
 */
package com.nortavo.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.nortavo.core.model.Schedule
import com.nortavo.core.repository.DashboardApi
import com.nortavo.core.repository.NliRepository
import kotlinx.coroutines.CoroutineScope

/**
 * pendingScheduleIds has the same type as the one RunScheduleAction takes, so both actions can be
 * given a single shared set of pending schedule ids.
 */
internal class ToggleScheduleAction(
    private val scope: CoroutineScope,
    private val api: DashboardApi,
    private val snackbar: SnackbarHostState,
    private val pendingScheduleIds: MutableState<Set<String>>,
    private val repo: NliRepository,
    private val controllerId: String?,
    private val schedules: MutableState<List<Schedule>>,
) : (Schedule, Boolean) -> Unit {
    /**
     * schedules is handed over as a MutableState holder, so toggleSchedule can replace the list.
     */
    override fun invoke(schedule: Schedule, enabled: Boolean) = toggleSchedule(
        scope, api, snackbar, pendingScheduleIds, repo, controllerId, schedules, schedule, enabled,
    )
}
