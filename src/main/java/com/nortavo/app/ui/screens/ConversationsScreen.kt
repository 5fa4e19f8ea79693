/*
 * Lists the signed-in user's conversations. They are loaded once on entry, and the list, the error
 * and the empty text go to LoadedContent. LoadedContent is handed a lambda that draws one card per
 * conversation, and tapping a card passes that conversation to onOpen.
 */
package com.nortavo.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nortavo.app.ui.MainEffect
import com.nortavo.app.ui.formatInstant
import com.nortavo.core.model.Conversation
import com.nortavo.core.repository.NliRepository

/** The signed-in user's conversations, newest message first. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConversationsScreen(onBack: () -> Unit, onOpen: (Conversation) -> Unit) {
    val repository = remember { NliRepository() }
    // null means not loaded yet, which is different from an empty list.
    val conversations = remember { mutableStateOf<List<Conversation>?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    MainEffect(Unit) {
        // On failure the list stays null and only error is set.
        runCatching { conversations.value = repository.fetchConversations() }
            .onFailure { error.value = it.message ?: "Failed to load" }
    }
    Scaffold(
        topBar = { TopAppBar(title = { Text("Messages") }, navigationIcon = { ConversationBackButton(onBack) }) },
    ) { padding ->
        LoadedContent(padding, conversations.value, error.value, "No conversations yet") { list ->
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                items(list, key = { it.id }) { c ->
                    Card(Modifier.fillMaxWidth().clickable { onOpen(c) }) {
                        Column(Modifier.padding(16.dp)) {
                            // A null or blank subject shows as "Conversation".
                            Text(c.subject?.takeIf { it.isNotBlank() } ?: "Conversation", style = MaterialTheme.typography.titleMedium)
                            // The contact line is left out when there is no name.
                            c.contactName?.let { Text(it) }
                            // Left out when lastMessageAt is missing or unparseable.
                            formatInstant(c.lastMessageAt)?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                        }
                    }
                }
            }
        }
    }
}
