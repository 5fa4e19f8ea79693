/*
 * Loads one service request by id and shows it as settings-style sections. A summary card lists
 * type, priority, status and an optional schedule, and the description and resolution notes each
 * get a section only when present. LoadedContent shows the spinner until request is set, or the
 * error once loading fails.
 */
package com.nortavo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nortavo.app.ui.MainEffect
import com.nortavo.app.ui.formatTime
import com.nortavo.core.model.ServiceRequest
import com.nortavo.core.model.ServiceStatus
import com.nortavo.core.model.ServiceType
import com.nortavo.core.repository.NliRepository

/**
 * The detail view of a single request. [requestId] is both the MainEffect key and the id passed to
 * fetchServiceRequest.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServiceRequestDetailScreen(requestId: String, onBack: () -> Unit) {
    val repository = remember { NliRepository() }
    val request = remember { mutableStateOf<ServiceRequest?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    MainEffect(requestId) {
        // checkNotNull turns a null result into an IllegalStateException carrying "Request not
        // found", so a missing request reaches error like any other failure.
        runCatching { request.value = checkNotNull(repository.fetchServiceRequest(requestId)) { "Request not found" } }
            .onFailure { error.value = it.message ?: "Failed to load" }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Service Request") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
            )
        },
    ) { padding ->
        LoadedContent(padding, request.value, error.value) { req ->
            Column(
                Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                SettingsSection(req.title) {
                    InfoRow(Icons.Filled.Build, "Type", ServiceType.label(req.serviceType))
                    // A null priority shows as a dash, and "high" becomes "High".
                    InfoRow(Icons.Filled.Flag, "Priority", req.priority?.replaceFirstChar { it.uppercase() } ?: "—")
                    InfoRow(Icons.Filled.Info, "Status", ServiceStatus.label(req.status))
                    req.scheduledDate?.let { date ->
                        val window = listOfNotNull(req.scheduledStart, req.scheduledEnd).joinToString(" – ") { formatTime(it) }
                        InfoRow(
                            Icons.Filled.CalendarMonth,
                            "Scheduled",
                            listOf(formatRenewalDate(date), window).filter { it.isNotEmpty() }.joinToString(", "),
                        )
                    }
                }
                // Description and resolution notes each get a section only when they are non-null.
                req.description?.let { SettingsSection("Description") { Text(it) } }
                req.resolutionNotes?.let { SettingsSection("Resolution notes") { Text(it) } }
            }
        }
    }
}
