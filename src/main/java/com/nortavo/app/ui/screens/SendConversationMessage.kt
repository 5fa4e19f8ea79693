package com.nortavo.app.ui.screens

import androidx.compose.runtime.MutableState

import com.nortavo.core.model.Message
import com.nortavo.core.repository.NliRepository

internal suspend fun sendConversationMessage(
    repository: NliRepository,
    conversationId: String,
    body: String,
    messages: MutableState<List<Message>>,
    draft: MutableState<String>,
    error: MutableState<String?>,
    sending: MutableState<Boolean>,
) {
    try {
        val sent = repository.sendMessage(conversationId, body)
        // An id the realtime collector already appended is not added twice.
        if (messages.value.none { it.id == sent.id }) {
            messages.value = messages.value + sent
        }
        // Cleared only on success, and only while it still holds what was sent, so unsent text (also text typed
        // during the send) stays in the draft.
        if (draft.value.trim() == body) draft.value = ""
    } catch (e: Exception) {
        error.value = e.message ?: "Failed to send"
    } finally {
        // Runs on success or failure.
        sending.value = false
    }
}
