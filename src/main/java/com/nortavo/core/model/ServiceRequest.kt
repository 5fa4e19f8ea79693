/*
 * One service request as JSON. Only id and title are required. Type, priority and status are plain
 * strings with no fixed set of values here, dates and times stay unparsed strings, and
 * estimated_duration_minutes is the only numeric field.
 */
package com.nortavo.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ServiceRequest(
    val id: String,
    @SerialName("organization_id") val organizationId: String? = null,
    @SerialName("customer_id") val customerId: String? = null,
    @SerialName("controller_id") val controllerId: String? = null,
    @SerialName("service_type") val serviceType: String? = null,
    val priority: String? = null,
    val status: String? = null,
    val title: String,
    val description: String? = null,
    @SerialName("scheduled_date") val scheduledDate: String? = null,
    @SerialName("scheduled_start") val scheduledStart: String? = null,
    @SerialName("scheduled_end") val scheduledEnd: String? = null,
    @SerialName("estimated_duration_minutes") val estimatedDurationMinutes: Int? = null,
    @SerialName("resolution_notes") val resolutionNotes: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
)
