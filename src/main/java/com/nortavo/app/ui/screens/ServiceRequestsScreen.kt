/*
 * Lists service requests as cards. A top-bar button starts a new request, and tapping a card hands
 * that request to onOpen. The list loads into requests, and LoadedContent turns null, an error or
 * an empty list into a spinner, a message or the empty text. Items are laid out by index, with a
 * key and a content type built from the list. ServiceRequestCard draws each row's title, its type
 * and status labels, and its creation date.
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Card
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nortavo.app.ui.MainEffect
import com.nortavo.core.model.ServiceRequest
import com.nortavo.core.model.ServiceStatus
import com.nortavo.core.model.ServiceType
import com.nortavo.core.repository.NliRepository

/** The service requests, newest first; reloaded whenever the screen comes back into view. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServiceRequestsScreen(onBack: () -> Unit, onOpen: (ServiceRequest) -> Unit, onNew: () -> Unit) {
    val repository = remember { NliRepository() }
    val requests = remember { mutableStateOf<List<ServiceRequest>?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    MainEffect(Unit) {
        // A failure leaves requests null but sets error, so LoadedContent shows the message rather
        // than spinning forever.
        runCatching { requests.value = repository.fetchServiceRequests() }
            .onFailure { error.value = it.message ?: "Failed to load" }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Service Requests") },
                navigationIcon = { ServiceRequestNavigationIcon(onBack)() },
                actions = {
                    IconButton(onClick = onNew) { Icon(Icons.Filled.Add, contentDescription = "New request") }
                },
            )
        },
    ) { padding ->
        LoadedContent(padding, requests.value, error.value, "No service requests yet") { list ->
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The item content is built once for the list and reused for every index.
                val content = ServiceRequestItemContent(list, onOpen)
                // Items are addressed by index from 0 to list.size - 1, and each call passes the
                // LazyItemScope receiver and that index to content. The content type comes from
                // ServiceRequestNullContentType, which returns null for every item, so all rows
                // share one type.
                items(
                    count = list.size,
                    key = ServiceRequestItemKey({ it.id }, list),
                    contentType = ServiceRequestItemContentType(ServiceRequestNullContentType, list),
                ) { content(this, it) }
            }
        }
    }
}

/**
 * One request row. The whole card is the click target for [onClick].
 */
@Composable
internal fun ServiceRequestCard(req: ServiceRequest, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(Modifier.padding(16.dp)) {
            Text(req.title, style = MaterialTheme.typography.titleMedium)
            Text(
                "${ServiceType.label(req.serviceType)} · ${ServiceStatus.label(req.status)}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Only the date part of createdAt is shown, through formatRenewalDate. The line is
            // absent when createdAt is null.
            req.createdAt?.let { Text(formatRenewalDate(it), style = MaterialTheme.typography.bodySmall) }
        }
    }
}
