/*
 * One flow reading. dailyUsage parses time with Instant.parse and counts a null flow rate as zero.
 */
package com.nortavo.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SensorReading(
    val time: String,
    @SerialName("flow_rate_gpm") val flowRateGpm: Double? = null,
)
