/*
 * One chat message as JSON. id, conversation_id and body are required, so a record lacking any of
 * them fails to decode.
 */
package com.nortavo.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Message(
    val id: String,
    @SerialName("conversation_id") val conversationId: String,
    @SerialName("sender_id") val senderId: String? = null,
    @SerialName("sender_name") val senderName: String? = null,
    @SerialName("sender_email") val senderEmail: String? = null,
    val body: String,
    @SerialName("created_at") val createdAt: String? = null,
)
