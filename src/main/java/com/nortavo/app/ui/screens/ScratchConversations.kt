package com.nortavo.app.ui.screens
// TEMPORARY development scaffolding (signatures only); replaced by the real conversation code.
import androidx.compose.runtime.Composable
import com.nortavo.core.model.Conversation
import com.nortavo.core.model.Message
@Composable fun ConversationsScreen(onBack: () -> Unit, onOpen: (Conversation) -> Unit) {}
@Composable fun ConversationDetailScreen(conversation: Conversation, onBack: () -> Unit) {}
@Composable internal fun MessageBubble(message: Message, isOwnMessage: Boolean) {}
