/*
 * Holds one serializable sensor record whose snake_case keys map to the properties, plus a column
 * list and two helpers that turn the optional name and type into readable labels.
 */
package com.nortavo.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Sensor(
    val id: String,
    @SerialName("controller_id") val controllerId: String? = null,
    @SerialName("zone_id") val zoneId: String? = null,
    val name: String? = null,
    @SerialName("sensor_type") val sensorType: String? = null, // soil_moisture | rain | flow | temperature | humidity
    @SerialName("port_key") val portKey: String? = null,
    @SerialName("serial_number") val serialNumber: String? = null,
) {
    companion object {
        /**
         * Lists the same seven fields, in constructor order.
         */
        const val COLUMNS = "id, controller_id, zone_id, name, sensor_type, port_key, serial_number"
    }

    fun getDisplayName(): String {
        // A blank name falls through to the type, so "soil_moisture" shows as "Soil moisture", and
        // a null type gives "Sensor".
        return name?.takeIf { it.isNotBlank() }
            ?: sensorType?.replace('_', ' ')?.replaceFirstChar { it.uppercase() }
            ?: "Sensor"
    }

    /**
     * Unlisted types fall back to the display-name formatting, so "leaf_wetness" becomes "Leaf
     * wetness".
     */
    fun getTypeLabel(): String = when (sensorType) {
        "soil_moisture" -> "Soil moisture"
        "flow" -> "Flow"
        "rain" -> "Rain"
        "temperature" -> "Temperature"
        "humidity" -> "Humidity"
        else -> sensorType?.replace('_', ' ')?.replaceFirstChar { it.uppercase() } ?: "Sensor"
    }
}
