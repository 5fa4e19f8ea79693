/*
 * Renders a Notifications settings section with two switches that update the caller's hoisted
 * Compose state right away, save the choice through the repository in a coroutine, and flip the
 * switch back if saving throws. The shared prefsBusy flag disables both rows while any save is
 * running, so only one save runs at a time.
 */
package com.nortavo.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.nortavo.core.repository.NliRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.NotificationsItem(
    scope: CoroutineScope,
    repo: NliRepository,
    zoneActivityState: MutableState<Boolean>,
    prefsBusyState: MutableState<Boolean>,
    serviceUpdatesState: MutableState<Boolean>,
) {
    // These delegated vars read and write the caller's MutableState directly, so each assignment
    // triggers recomposition wherever that state is read.
    var zoneActivity by zoneActivityState
    var prefsBusy by prefsBusyState
    var serviceUpdates by serviceUpdatesState

    SettingsSection("Notifications") {
        ToggleRow(
            icon = Icons.Filled.Notifications,
            title = "Zone activity",
            subtitle = "Push when a zone starts or stops",
            checked = zoneActivity,
            enabled = !prefsBusy
        ) { on ->
            zoneActivity = on
            // Set before launching so both rows are disabled at once, before the coroutine starts.
            prefsBusy = true
            scope.launch {
                // Revert the optimistic toggle if saving either preference fails
                runCatching {
                    // One switch drives both keys with the same value, so zone start and stop
                    // pushes are always turned on or off together.
                    repo.updateNotificationPref("zone_started", on)
                    repo.updateNotificationPref("zone_stopped", on)
                }.onFailure { zoneActivity = !on }
                // runCatching catches any thrown error, so this line runs after success or failure
                // and re-enables both rows.
                prefsBusy = false
            }
        }
        HorizontalDivider(
            Modifier.padding(vertical = 4.dp),
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f)
        )
        ToggleRow(
            icon = Icons.Filled.SupportAgent,
            title = "Service updates",
            subtitle = "Push for new messages from your team",
            checked = serviceUpdates,
            enabled = !prefsBusy
        ) { on ->
            serviceUpdates = on
            prefsBusy = true
            scope.launch {
                runCatching {
                    // This row saves just one key, unlike the zone row above.
                    repo.updateNotificationPref("new_message", on)
                }.onFailure { serviceUpdates = !on }
                prefsBusy = false
            }
        }
    }
}
