/*
 * Renders one card in a lazy list of schedules, picked from items by index. The card shows the
 * schedule's name, an enable switch, a line describing when it runs, and a "Run now" button. While
 * the schedule's id is in pendingIds, a spinner replaces the switch and the button is disabled.
 * User actions go out only through the onToggle and onRunNow callbacks, and nothing is changed
 * here, so the card shows a change only after the caller passes updated items or pendingIds.
 */
package com.nortavo.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nortavo.app.ui.formatDays
import com.nortavo.app.ui.formatTime
import com.nortavo.core.model.Schedule

class SchedulesListItemContent(
    private val items: List<Schedule>,
    private val pendingIds: Set<String>,
    private val onRunNow: (Schedule) -> Unit,
    private val onToggle: (Schedule, Boolean) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items.size, or this lookup throws.
        val schedule = items[index]
        // This one flag drives both the spinner in place of the switch and the disabled "Run now"
        // button.
        val pending = schedule.id in pendingIds
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors =
                CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = schedule.displayName,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    if (pending) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            strokeWidth = 2.dp,
                        )
                    } else {
                        // The switch shows the stored isEnabled value, not the one the user
                        // tapped, and onToggle receives the requested new value.
                        Switch(
                            checked = schedule.isEnabled,
                            onCheckedChange = { enabled -> onToggle(schedule, enabled) },
                        )
                    }
                }

                Spacer(modifier = Modifier.height(4.dp))

                // The elvis chain applies to the whole if expression. For "interval" with
                // intervalDays 1 this gives "Every 1 day", and with 3 it gives "Every 3 days". If
                // intervalDays is null, or formatDays yields null, the label falls back to
                // scheduleType with its first letter capitalised, for example "weekly" becomes
                // "Weekly".
                val daysLabel =
                    if (schedule.scheduleType == "interval") {
                        schedule.intervalDays?.let { days ->
                            "Every $days day${if (days == 1) "" else "s"}"
                        }
                    } else {
                        formatDays(schedule.daysOfWeek)
                    }
                        ?: formatDays(schedule.daysOfWeek)
                        ?: schedule.scheduleType
                            ?.replaceFirstChar { it.uppercase() }
                // This is null when startTimes is empty. Two times become "at " followed by both
                // values, each formatted by formatTime and separated by ", ".
                val timeInfo =
                    schedule.startTimes.takeIf { it.isNotEmpty() }?.joinToString(", ", transform = { formatTime(it) })?.let { "at $it" }
                // Null parts are dropped, so the line can be days only, times only, or empty.
                val info = listOfNotNull(daysLabel, timeInfo).joinToString(" ")

                Text(
                    text = info,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )

                Spacer(modifier = Modifier.height(10.dp))

                OutlinedButton(
                    onClick = { onRunNow(schedule) },
                    enabled = !pending,
                    modifier = Modifier.align(Alignment.End),
                    content = { Text("Run now") },
                )
            }
        }
    }
}
