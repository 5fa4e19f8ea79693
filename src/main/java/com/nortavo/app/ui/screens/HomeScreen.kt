/*
 * Shows the organization's controllers as a tappable list and sends every navigation choice
 * through the single onOpen callback. HomeScreen keeps four pieces of remembered state: the
 * repository, the bar title, the controller list and an error message. The block given to
 * MainEffect fills them in, and the Scaffold reads them on each recomposition. LoadedContent
 * chooses between the error, a spinner, the empty text and the list, so the list and detail
 * screens here share one loading pattern.
 */
package com.nortavo.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nortavo.app.Screen
import com.nortavo.app.ui.MainEffect
import com.nortavo.app.ui.theme.NliColors
import com.nortavo.core.model.Controller
import com.nortavo.core.repository.NliRepository

/** The controllers list under the organization's brand name, with ways to the other screens. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(onOpen: (Screen) -> Unit) {
    val repository = remember { NliRepository() }
    val title = remember { mutableStateOf("Controllers") }
    // Null means "not loaded yet", which LoadedContent shows as a spinner. An empty list shows the
    // empty text instead.
    val controllers = remember { mutableStateOf<List<Controller>?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    MainEffect(Unit) {
        runCatching {
            // The fetches run in order inside one runCatching: profile, then organization, then
            // controllers. A null profile or organization only leaves the title as "Controllers".
            // A thrown error ends the block, so the controllers are never fetched and only the
            // message is shown.
            repository.fetchProfile()?.let { repository.fetchOrganization(it.organizationId) }
                ?.let { org -> title.value = org.brandName ?: org.name }
            controllers.value = repository.fetchControllers()
        }.onFailure { error.value = it.message ?: "Failed to load" }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title.value) },
                actions = {
                    IconButton(onClick = { onOpen(Screen.Conversations) }) {
                        // Each action only calls onOpen with its destination. The
                        // contentDescription gives screen readers a name, because the button has
                        // no visible text.
                        Icon(Icons.AutoMirrored.Filled.Chat, contentDescription = "Messages")
                    }
                    IconButton(onClick = { onOpen(Screen.ServiceRequests) }) {
                        Icon(Icons.Filled.Build, contentDescription = "Service requests")
                    }
                    IconButton(onClick = { onOpen(Screen.Settings) }) {
                        Icon(Icons.Filled.Settings, contentDescription = "Settings")
                    }
                },
            )
        },
    ) { padding ->
        LoadedContent(padding, controllers.value, error.value, "No controllers yet") { list ->
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keys must be unique within the list, since LazyColumn throws on a duplicate key.
                // Keying by id also keeps each card's state with its controller when the list
                // changes.
                items(list, key = { it.id }) { c ->
                    Card(Modifier.fillMaxWidth().clickable { onOpen(Screen.ControllerDetail(c.id)) }) {
                        Column(Modifier.padding(16.dp)) {
                            Text(c.name, style = MaterialTheme.typography.titleMedium)
                            // The status word and its colour both follow isOnline: the success
                            // colour when online, the danger colour when offline.
                            Text(
                                if (c.isOnline) "Online" else "Offline",
                                color = if (c.isOnline) NliColors.success else NliColors.danger,
                            )
                        }
                    }
                }
            }
        }
}
}

/** A screen's body: the error, a spinner while [value] loads, [emptyText] for an empty list, else [content]. */
@Composable
internal fun <T> LoadedContent(
    padding: PaddingValues,
    value: T?,
    error: String?,
    emptyText: String? = null,
    content: @Composable (T) -> Unit,
) {
    // empty is non-null only when emptyText was given and value is a Collection with no elements.
    // For value = emptyList() and emptyText "No controllers yet" it becomes that text. A
    // non-collection value, a non-empty list or a null emptyText gives null.
    val empty = emptyText?.takeIf { (value as? Collection<*>)?.isEmpty() == true }
    // content runs only when there is data, no error and no empty text, so an error wins even over
    // data that has already loaded.
    if (value != null && error == null && empty == null) return content(value)
    // The Box applies the scaffold padding itself because content is skipped on this path; content
    // has to apply its own padding.
    Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
        // The order of the branches sets precedence: error first, then the empty text, and the
        // spinner only while value is still null with no error.
        when {
            error != null -> Text(error, color = NliColors.danger, modifier = Modifier.padding(24.dp))
            empty != null -> Text(empty)
            else -> CircularProgressIndicator()
        }
    }
}
