/*
 * Holds what a stop-all request needs and exposes it as a no-argument callback, so a button's
 * onClick can take the instance directly.
 */
package com.nortavo.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.nortavo.core.model.Zone
import com.nortavo.core.repository.DashboardApi
import com.nortavo.core.repository.NliRepository
import kotlinx.coroutines.CoroutineScope

internal class StopAllAction(
    private val scope: CoroutineScope,
    private val api: DashboardApi,
    private val controllerId: String?,
    private val snackbar: SnackbarHostState,
    private val stopAllPending: MutableState<Boolean>,
    private val repo: NliRepository,
    private val zones: MutableState<List<Zone>>,
) : () -> Unit {
    /**
     * controllerId sits third here, unlike the zone and schedule actions, so the argument order
     * must track stopAll's own parameters.
     */
    override fun invoke() = stopAll(scope, api, controllerId, snackbar, stopAllPending, repo, zones)
}
