package com.nortavo.core.wear

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Top-level snapshot sent phone → watch.
 *
 * Only [signedIn] is required; every other field falls back to its default
 * when absent from the payload.
 */
@Serializable
data class WearSnapshot(
    @SerialName("signed_in") val signedIn: Boolean,
    @SerialName("controller_id") val controllerId: String? = null,
    @SerialName("controller_name") val controllerName: String? = null,
    @SerialName("controller_online") val controllerOnline: Boolean = false,
    val zones: List<WearZone> = emptyList(),
    /** Human-readable error message, if any. */
    val error: String? = null,
)
