/*
 * Models one LoRaWAN device as a serializable record that maps snake_case keys to properties; only
 * id is required, and the other fields default to null or false.
 */
package com.nortavo.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LorawanDevice(
    val id: String,
    @SerialName("sensor_id") val sensorId: String? = null,
    @SerialName("dev_eui") val devEui: String? = null,
    @SerialName("battery_pct") val batteryPct: Double? = null,
    val rssi: Int? = null,
    val snr: Double? = null,
    @SerialName("last_uplink_at") val lastUplinkAt: String? = null,
    @SerialName("is_joined") val isJoined: Boolean = false,
) {
    companion object {
        /**
         * Keep this in step with the serialized keys so that selected rows decode into this class.
         */
        const val COLUMNS =
            "id, sensor_id, dev_eui, battery_pct, rssi, snr, last_uplink_at, is_joined"
    }
}
