package com.nortavo.app.ui

import java.time.Duration
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

private val dayNames = listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")

/** Days of the week as stored (0 = Sunday), e.g. [1, 3, 5] → "Mon, Wed, Fri"; null when none. */
fun formatDays(days: List<Int>?): String? = when {
    days.isNullOrEmpty() -> null
    days.toSet().size == 7 -> "Every day"
    else -> days.sorted().mapNotNull { dayNames.getOrNull(it) }.joinToString(", ")
}

/** "06:00" or "18:30:00" → "6:00 AM" / "6:30 PM"; anything unparseable is shown as given. */
fun formatTime(time: String): String =
    runCatching { LocalTime.parse(time).format(DateTimeFormatter.ofPattern("h:mm a", Locale.US)) }
        .getOrDefault(time)

/** Time since an ISO instant, e.g. "1h 05m", "12m", "40s"; null when absent or unparseable. */
fun elapsedSince(iso: String?): String? {
    val start = iso?.let { runCatching { Instant.parse(it) }.getOrNull() } ?: return null
    val d = Duration.between(start, Instant.now()).coerceAtLeast(Duration.ZERO)
    return when {
        d.toHours() > 0 -> "%dh %02dm".format(d.toHours(), d.toMinutesPart())
        d.toMinutes() > 0 -> "${d.toMinutes()}m"
        else -> "${d.seconds}s"
    }
}

/** An ISO instant in local time, e.g. "Mar 3, 9:05 AM"; null when absent or unparseable. */
fun formatInstant(iso: String?): String? = iso?.let {
    runCatching {
        DateTimeFormatter.ofPattern("MMM d, h:mm a", Locale.US).format(Instant.parse(it).atZone(ZoneId.systemDefault()))
    }.getOrNull()
}
