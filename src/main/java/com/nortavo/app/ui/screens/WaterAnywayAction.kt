/*
 * Exposes the water-anyway request as a no-argument callback built from captured state and
 * services.
 */
package com.nortavo.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.nortavo.core.model.Controller
import com.nortavo.core.repository.DashboardApi
import com.nortavo.core.repository.NliRepository
import kotlinx.coroutines.CoroutineScope

/**
 * snackbar precedes scope here, the reverse of ToggleWeatherSkipAction, and the call keeps this
 * order for waterAnyway.
 */
internal class WaterAnywayAction(
    private val api: DashboardApi,
    private val controllerId: String?,
    private val snackbar: SnackbarHostState,
    private val scope: CoroutineScope,
    private val weatherPending: MutableState<Boolean>,
    private val repo: NliRepository,
    private val controller: MutableState<Controller?>,
) : () -> Unit {
    override fun invoke() = waterAnyway(api, controllerId, snackbar, scope, weatherPending, repo, controller)
}
