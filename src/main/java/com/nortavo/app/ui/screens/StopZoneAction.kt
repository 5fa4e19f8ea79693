/*
 * Binds the zone-stopping state and services into a (Zone) -> Unit, so a zone list can invoke it
 * with just the chosen zone.
 */
package com.nortavo.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.nortavo.core.model.Zone
import com.nortavo.core.repository.DashboardApi
import com.nortavo.core.repository.NliRepository
import kotlinx.coroutines.CoroutineScope

internal class StopZoneAction(
    private val scope: CoroutineScope,
    private val api: DashboardApi,
    private val snackbar: SnackbarHostState,
    private val pendingZoneIds: MutableState<Set<String>>,
    private val repo: NliRepository,
    private val controllerId: String?,
    private val zones: MutableState<List<Zone>>,
) : (Zone) -> Unit {
    /**
     * pendingZoneIds and zones are passed as MutableState holders, not their current values, so
     * stopZone can read and replace them.
     */
    override fun invoke(zone: Zone) = stopZone(
        scope, api, snackbar, pendingZoneIds, repo, controllerId, zones, zone,
    )
}
