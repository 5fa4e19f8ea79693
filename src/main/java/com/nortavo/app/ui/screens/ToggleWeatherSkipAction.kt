/*
 * Wraps the weather-skip switch as a (Boolean) -> Unit, where skip is the switch's new value.
 */
package com.nortavo.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.nortavo.core.model.Controller
import com.nortavo.core.repository.DashboardApi
import com.nortavo.core.repository.NliRepository
import kotlinx.coroutines.CoroutineScope

/**
 * api and controllerId come first here, unlike the schedule and zone actions; the call below
 * passes everything in exactly this order.
 */
internal class ToggleWeatherSkipAction(
    private val api: DashboardApi,
    private val controllerId: String?,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val weatherPending: MutableState<Boolean>,
    private val repo: NliRepository,
    private val controller: MutableState<Controller?>,
) : (Boolean) -> Unit {
    /**
     * controller is a nullable state holder, so toggleWeatherSkip can swap in a new controller or
     * leave it null.
     */
    override fun invoke(skip: Boolean) = toggleWeatherSkip(
        api, controllerId, scope, snackbar, weatherPending, repo, controller, skip,
    )
}
