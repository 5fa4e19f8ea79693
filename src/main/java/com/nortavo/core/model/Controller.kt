/*
 * Holds one controller record for kotlinx.serialization, mapping snake_case keys to Kotlin
 * properties, with a column list naming the same keys for queries.
 */
package com.nortavo.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field but id and name has a default, so a payload missing those keys still decodes; id and
 * name must be present.
 */
@Serializable
data class Controller(
    val id: String,
    @SerialName("organization_id") val organizationId: String? = null,
    @SerialName("customer_id") val customerId: String? = null,
    val name: String,
    @SerialName("serial_number") val serialNumber: String? = null,
    @SerialName("hardware_type") val hardwareType: String? = null,
    @SerialName("firmware_version") val firmwareVersion: String? = null,
    @SerialName("is_online") val isOnline: Boolean = false,
    @SerialName("last_seen_at") val lastSeenAt: String? = null,
    @SerialName("station_count") val stationCount: Int? = null,
    @SerialName("rain_delay_active") val rainDelayActive: Boolean = false,
    @SerialName("water_level_pct") val waterLevelPct: Int? = null,
    @SerialName("weather_config") val weatherConfig: WeatherConfig? = null,
    @SerialName("water_cost_per_gallon") val waterCostPerGallon: Double? = null
) {
    companion object {
        /**
         * Each name here matches a SerialName key above, so keep both lists in step when adding a
         * field.
         */
        const val COLUMNS =
            "id, organization_id, customer_id, name, serial_number, hardware_type, " +
            "firmware_version, is_online, last_seen_at, station_count, rain_delay_active, " +
            "water_level_pct, weather_config, water_cost_per_gallon"
    }
}
