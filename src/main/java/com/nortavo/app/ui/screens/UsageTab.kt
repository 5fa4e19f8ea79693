/*
 * Turns flow-rate readings into per-day water totals and shows them on a tab. dailyUsage works out
 * the gallons for each reading from the gap to the next reading, groups them by local date and
 * prices each day. UsageTab draws period chips, the period's grand total and one row per day from
 * that result. UsageTab holds no state: the chosen period, the loading flag and the day list all
 * come from its caller, and a chip tap only reports the new period through onPeriodChange.
 */
package com.nortavo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nortavo.core.model.SensorReading
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Water used per local day, oldest first. Rule: a reading's rate (gpm) runs until the next reading, or for one
 * minute when it is the last of a run (no next reading within 10 minutes); cost = gallons × [costPerGallon] (0 when null).
 */
internal fun dailyUsage(
    readings: List<SensorReading>,
    costPerGallon: Double?,
    zone: ZoneId = ZoneId.systemDefault(),
): List<DailyUsage> {
    // Each time is parsed up front so that each reading can look at its successor's instant. A
    // time that is not an ISO-8601 instant makes Instant.parse throw, and the whole call fails.
    val times = readings.map { Instant.parse(it.time) }
    // groupBy keeps days in the order each date first appears in the list, so the result is oldest
    // first only when the readings are. The successor is the next list entry even across midnight,
    // so minutes after a late reading count toward that reading's day.
    return readings.indices.groupBy({ times[it].atZone(zone).toLocalDate() }) { i ->
        val toNext = times.getOrNull(i + 1)?.let { Duration.between(times[i], it).seconds / 60.0 }
        // Example: readings at 10:00 (2 gpm), 10:05 (4 gpm) and 10:30 (3 gpm) give 2×5 + 4×1 + 3×1
        // = 17 gal. The 25-minute gap is over 10, and the last reading has no successor, so each
        // of those counts for one minute. Duration.seconds drops fractions of a second.
        val minutes = toNext?.takeIf { it <= 10 } ?: 1.0
        (readings[i].flowRateGpm ?: 0.0) * minutes
    }.map { (day, gallons) -> DailyUsage(day, gallons.sum(), gallons.sum() * (costPerGallon ?: 0.0)) }
}

/**
 * The formatter is fixed to Locale.US, so weekday and month names stay English on any device.
 * DateTimeFormatter is immutable, so one shared instance serves every row.
 */
private val dayLabel = DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US)

/** The period chips, the period's totals and a row of gallons and cost per day. */
@Composable
internal fun UsageTab(
    period: UsagePeriod,
    onPeriodChange: (UsagePeriod) -> Unit,
    loading: Boolean,
    daily: List<DailyUsage>,
) {
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            UsagePeriod.entries.forEach { p ->
                FilterChip(selected = p == period, onClick = { onPeriodChange(p) }, label = { Text(p.label) })
            }
        }
        // While loading, the spinner takes the place of the total and the list. Returning from the
        // Column lambda skips the rest of its content.
        if (loading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            return@Column
        }
        // The total is summed from unrounded day values before formatting, so it can differ by a
        // rounding step from adding up the rows shown.
        Text(
            "Total: %.1f gal · $%.2f".format(daily.sumOf { it.gallons }, daily.sumOf { it.cost }),
            style = MaterialTheme.typography.titleMedium,
        )
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // LazyColumn keys must be unique. dailyUsage yields one entry per date, so day works
            // as a key for its output.
            items(daily, key = { it.day }) { d ->
                Row(Modifier.fillMaxWidth()) {
                    Text(d.day.format(dayLabel), Modifier.weight(1f))
                    Text("%.1f gal · $%.2f".format(d.gallons, d.cost))
                }
            }
        }
    }
}
