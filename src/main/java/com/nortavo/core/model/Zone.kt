/*
 * Serializable record of one numbered zone under a controller, mapping snake_case keys to
 * properties, with a fallback label and a column list.
 */
package com.nortavo.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Zone(
    val id: String,
    @SerialName("controller_id") val controllerId: String,
    @SerialName("zone_number") val zoneNumber: Int,
    val name: String? = null,
    @SerialName("zone_type") val zoneType: String? = null,
    @SerialName("is_enabled") val isEnabled: Boolean = true,
    @SerialName("is_active") val isActive: Boolean = false,
    @SerialName("run_started_at") val runStartedAt: String? = null,
    @SerialName("run_source") val runSource: String? = null,
) {
    /**
     * A null or blank name falls back to the number, so zone 3 named " " shows "Zone 3".
     */
    val displayName: String get() = name?.takeIf { it.isNotBlank() } ?: "Zone $zoneNumber"

    companion object {
        /**
         * Lists the serial names of all nine properties, so keep it in step when a property is
         * added or renamed.
         */
        const val COLUMNS = "id, controller_id, zone_number, name, zone_type, is_enabled, is_active, run_started_at, run_source"
    }
}
