/*
 * Decodes a schedule row whose snake_case keys map to properties through SerialName, with defaults
 * letting absent optional fields decode, and derives a label for display.
 */
package com.nortavo.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Schedule row as serialized; COLUMNS lists the columns this model maps.
@Serializable
data class Schedule(
    val id: String,
    @SerialName("controller_id") val controllerId: String,
    val name: String? = null,
    @SerialName("is_enabled") val isEnabled: Boolean = true,
    @SerialName("schedule_type") val scheduleType: String? = null,
    @SerialName("start_times") val startTimes: List<String> = emptyList(),
    @SerialName("days_of_week") val daysOfWeek: List<Int>? = null,
    @SerialName("interval_days") val intervalDays: Int? = null,
    @SerialName("program_index") val programIndex: Int? = null,
) {
    /**
     * A null or blank name falls back to a 1-based label: programIndex 2 gives "Program 3", and a
     * null index gives "Program 1".
     */
    val displayName: String
        get() = name?.takeIf { it.isNotBlank() }
            ?: "Program ${(programIndex ?: 0) + 1}"

    companion object {
        /**
         * Lists the same keys as the constructor's serialized names, in the same order.
         */
        const val COLUMNS =
            "id, controller_id, name, is_enabled, schedule_type, start_times, days_of_week, interval_days, program_index"
    }
}
