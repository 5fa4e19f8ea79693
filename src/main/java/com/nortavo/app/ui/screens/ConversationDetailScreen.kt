/*
 * Shows one conversation's messages and sends new ones. On entry it loads the messages and then
 * marks the conversation read. A disposable effect subscribes to a channel for the conversation's
 * new messages and hands the job and channel to ConversationDetailDisposer for teardown. Each
 * change in the message count scrolls to the last message. Send launches sendConversationMessage
 * with the trimmed draft and the states it may update.
 */
package com.nortavo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nortavo.app.ui.MainEffect
import com.nortavo.app.ui.rememberMainScope
import com.nortavo.app.ui.theme.NliColors
import com.nortavo.core.model.Conversation
import com.nortavo.core.model.Message
import com.nortavo.core.repository.AuthRepository
import com.nortavo.core.repository.NliRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** One conversation: its messages (marked read), new ones as they arrive, and a draft to send. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConversationDetailScreen(conversation: Conversation, onBack: () -> Unit) {
    val repository = remember { NliRepository() }
    val scope = rememberMainScope()
    // Read once, when the screen is first composed. Messages whose senderId equals it count as the
    // user's own.
    val userId = remember { AuthRepository().currentUserId() }
    val messages = remember { mutableStateOf<List<Message>>(emptyList()) }
    // Turns true even on failure, so the list (possibly empty) replaces the spinner and the error
    // shows below it.
    val loaded = remember { mutableStateOf(false) }
    val draft = remember { mutableStateOf("") }
    // Keeps Send disabled while a send runs; sendConversationMessage receives it along with the
    // draft and error states.
    val sending = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val listState = rememberLazyListState()
    MainEffect(conversation.id) {
        // Marking read happens only after the fetch succeeds; a fetch failure leaves the
        // conversation unmarked.
        runCatching {
            messages.value = repository.fetchMessages(conversation.id)
            repository.markConversationRead(conversation.id)
        }.onFailure { error.value = it.message ?: "Failed to load" }
        loaded.value = true
    }
    DisposableEffect(conversation.id) {
        // ConversationDetailDisposer, the last expression, is this effect's dispose result and
        // receives both this channel and the subscription job.
        val channel = repository.newMessagesChannel(conversation.id)
        val job = scope.launch { subscribeToMessages(repository, channel, conversation.id, messages) }
        // The channel's removal outlives this screen's scope, so it gets a scope of its own.
        ConversationDetailDisposer(job, CoroutineScope(Dispatchers.IO), repository, channel)
    }
    // Keyed on the count, so it jumps without animation to the last message after the first load
    // and after each added message, but not when a message is replaced in place.
    LaunchedEffect(messages.value.size) {
        if (messages.value.isNotEmpty()) listState.scrollToItem(messages.value.lastIndex)
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { ConversationTitle(conversation.subject.orEmpty()) },
                navigationIcon = { ConversationBackButton(onBack) },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Only the list area shows the spinner; the input row below is composed regardless.
            if (!loaded.value) {
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            } else {
                val list = messages.value
                val itemContent = ConversationDetailItemContent(list, userId)
                LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = listState) {
                    // Items are keyed by message id. The content type separates the user's
                    // messages from other people's, so the lazy list reuses a slot only for a
                    // message on the same side.
                    items(
                        list.size,
                        key = ConversationDetailItemKey(Message::id, list),
                        contentType = ConversationDetailItemContentType({ it.senderId == userId }, list),
                        itemContent = { itemContent(this, it) },
                    )
                }
            }
            // Shared by load and send failures; each Send click clears it first.
            error.value?.let { Text(it, color = NliColors.danger, modifier = Modifier.padding(horizontal = 12.dp)) }
            Row(
                Modifier.fillMaxWidth().padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OutlinedTextField(
                    value = draft.value,
                    onValueChange = { draft.value = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Message") },
                )
                Button(
                    onClick = {
                        sending.value = true
                        error.value = null
                        scope.launch {
                            // scope runs on Main.immediate, so from this click the coroutine
                            // starts at once and reads the draft before anything else can change
                            // it, trimmed, e.g. "  hi " → "hi". enabled already rules out a blank
                            // draft.
                            sendConversationMessage(repository, conversation.id, draft.value.trim(), messages, draft, error, sending)
                        }
                    },
                    enabled = !sending.value && draft.value.isNotBlank(),
                ) { Text("Send") }
            }
        }
    }
}
