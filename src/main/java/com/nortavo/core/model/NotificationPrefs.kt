/*
 * Holds one nullable on/off flag per notification event, serialized with kotlinx.serialization
 * under snake_case JSON keys.
 */
package com.nortavo.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every flag defaults to null, so a key missing from decoded JSON yields null rather than false.
 */
@Serializable
data class NotificationPrefs(
    @SerialName("zone_started") val zoneStarted: Boolean? = null,
    @SerialName("zone_stopped") val zoneStopped: Boolean? = null,
    @SerialName("offline_alert") val offlineAlert: Boolean? = null,
    @SerialName("flow_alert") val flowAlert: Boolean? = null,
    @SerialName("freeze_alert") val freezeAlert: Boolean? = null,
    @SerialName("rain_skip") val rainSkip: Boolean? = null,
    @SerialName("new_message") val newMessage: Boolean? = null,
)
