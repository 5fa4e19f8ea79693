/*
 * Defines a serializable event record whose snake_case keys map to camelCase properties; every
 * field but id has a default, so absent keys decode as null or false.
 */
package com.nortavo.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Event(
    val id: String,
    @SerialName("controller_id") val controllerId: String? = null,
    @SerialName("zone_id") val zoneId: String? = null,
    @SerialName("event_type") val eventType: String? = null,
    val severity: String? = null,
    val message: String? = null,
    val acknowledged: Boolean = false,
    @SerialName("created_at") val createdAt: String? = null,
) {
    companion object {
        /**
         * Holds the serialized key names in property order; update it whenever a property is added
         * or renamed.
         */
        const val COLUMNS = "id, controller_id, zone_id, event_type, severity, message, acknowledged, created_at"
    }
}
