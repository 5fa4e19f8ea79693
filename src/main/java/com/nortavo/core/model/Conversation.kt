/*
 * Describes one conversation record as JSON, with @SerialName mapping the snake_case keys onto
 * Kotlin names. Only id is required: every other field defaults to null, so a record missing those
 * keys still decodes. Timestamps stay as strings and are not parsed here.
 */
package com.nortavo.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Conversation(
    val id: String,
    @SerialName("organization_id") val organizationId: String? = null,
    val channel: String? = null,
    val status: String? = null,
    val subject: String? = null,
    @SerialName("contact_name") val contactName: String? = null,
    @SerialName("contact_email") val contactEmail: String? = null,
    @SerialName("contact_phone") val contactPhone: String? = null,
    @SerialName("customer_id") val customerId: String? = null,
    @SerialName("assigned_to") val assignedTo: String? = null,
    @SerialName("last_message_at") val lastMessageAt: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
)
