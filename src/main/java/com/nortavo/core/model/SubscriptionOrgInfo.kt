/*
 * Nested organization details; deviceLimit decodes to null when "device_limit" is absent.
 */
package com.nortavo.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionOrgInfo(
    @SerialName("device_limit") val deviceLimit: Int? = null,
)
