/*
 * Serializable payload for inserting a service request. Properties without @SerialName keep their
 * Kotlin names as JSON keys; the others map to snake_case keys.
 */
package com.nortavo.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ServiceRequestInsert(
    @SerialName("organization_id") val organizationId: String,
    @SerialName("customer_id") val customerId: String,
    @SerialName("service_type") val serviceType: String,
    val priority: String,
    val title: String,
    val description: String? = null,
    @SerialName("controller_id") val controllerId: String? = null,
    @SerialName("created_by") val createdBy: String,
)
