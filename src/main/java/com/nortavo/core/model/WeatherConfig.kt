/*
 * Holds weather settings as a serializable value, mapping each property to a snake_case serialized
 * key.
 */
package com.nortavo.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys missing from decoded input take the defaults: both flags on, both thresholds null.
 */
@Serializable
data class WeatherConfig(
    @SerialName("skip_enabled") val skipEnabled: Boolean = true,
    @SerialName("et_adjust_enabled") val etAdjustEnabled: Boolean = true,
    @SerialName("rain_skip_threshold_in") val rainSkipThresholdIn: Double? = null,
    @SerialName("freeze_skip_threshold_f") val freezeSkipThresholdF: Double? = null,
)
