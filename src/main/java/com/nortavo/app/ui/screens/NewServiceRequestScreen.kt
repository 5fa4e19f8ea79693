/*
 * Collects a new service request in a scrolling form and submits it through NliRepository. Every
 * field lives in remembered state. Each Choice menu reports only an index, which the screen maps
 * back to a ServiceType, a raw priority string or a controller. Submit sets busy, sends the
 * trimmed text from a launched coroutine, and then either calls onCreated or shows the error above
 * the button.
 */
package com.nortavo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nortavo.app.ui.MainEffect
import com.nortavo.app.ui.rememberMainScope
import com.nortavo.app.ui.theme.NliColors
import com.nortavo.core.model.Controller
import com.nortavo.core.model.ServiceType
import com.nortavo.core.repository.NliRepository
import kotlinx.coroutines.launch

/**
 * These raw values are sent to the repository. The menu shows each one with its first letter
 * upper-cased, and the menu index maps straight back into this list.
 */
private val priorities = listOf("low", "normal", "high", "urgent")

/** The form that files a service request; [onCreated] runs once it is stored. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewServiceRequestScreen(onBack: () -> Unit, onCreated: () -> Unit) {
    val repository = remember { NliRepository() }
    val scope = rememberMainScope()
    val title = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val type = remember { mutableStateOf(ServiceType.REPAIR) }
    // Holds the raw lowercase value, never the displayed text.
    val priority = remember { mutableStateOf("normal") }
    // Stays empty until the fetch finishes. A failed fetch is swallowed by runCatching, so the
    // menu then offers only "None".
    val controllers = remember { mutableStateOf<List<Controller>>(emptyList()) }
    // Null means no controller was chosen, which sends a null id.
    val controller = remember { mutableStateOf<Controller?>(null) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    MainEffect(Unit) { runCatching { controllers.value = repository.fetchControllers() } }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("New Request") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            OutlinedTextField(
                value = title.value,
                onValueChange = { title.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Title") },
                singleLine = true,
            )
            OutlinedTextField(
                value = description.value,
                onValueChange = { description.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Description") },
                minLines = 3,
            )
            // The options follow the order of ServiceType.entries, so the index from Choice
            // selects the same entry back.
            Choice("Type", type.value.label, ServiceType.entries.map { it.label }) { type.value = ServiceType.entries[it] }
            Choice("Priority", priority.value.replaceFirstChar { it.uppercase() }, priorities.map { p -> p.replaceFirstChar { it.uppercase() } }) {
                priority.value = priorities[it]
            }
            // "None" is prepended, so menu index i maps to controllers[i - 1]. Index 0 gives
            // getOrNull(-1) = null, and index 2 picks controllers[1].
            Choice("Controller", controller.value?.name ?: "None", listOf("None") + controllers.value.map { it.name }) {
                controller.value = controllers.value.getOrNull(it - 1)
            }
            error.value?.let { Text(it, color = NliColors.danger) }
            // busy is set before the launch, which disables the button until the coroutine ends
            // and so blocks a second submit. The old error is cleared so only this attempt's
            // message can appear.
            Button(
                onClick = {
                    busy.value = true
                    error.value = null
                    scope.launch {
                        runCatching {
                            // Only the submitted copies are trimmed. The enabled check has already
                            // rejected a blank title, so the trimmed title is never empty.
                            repository.createServiceRequest(
                                title.value.trim(), description.value.trim(), type.value.raw, priority.value, controller.value?.id,
                            )
                        }
                            .onSuccess { onCreated() }
                            .onFailure { error.value = it.message ?: "Failed to create request" }
                        // Reset after either outcome so a failed submit can be retried. On success
                        // onCreated has already run by this point.
                        busy.value = false
                    }
                },
                enabled = !busy.value && title.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Submit") }
        }
    }
}

/** A button showing "[label]: [selected]" that opens a menu of [options]; [onSelect] gets the index. */
@Composable
private fun Choice(label: String, selected: String, options: List<String>, onSelect: (Int) -> Unit) {
    // Each Choice has its own open state, so a button opens only its own menu.
    val expanded = remember { mutableStateOf(false) }
    // The Box anchors the DropdownMenu to the button's position.
    Box {
        OutlinedButton(onClick = { expanded.value = true }, modifier = Modifier.fillMaxWidth()) { Text("$label: $selected") }
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            // Each item reports its index and then closes the menu. Dismissing the menu without
            // choosing leaves the selection unchanged.
            options.forEachIndexed { i, option ->
                DropdownMenuItem(text = { Text(option) }, onClick = { onSelect(i); expanded.value = false })
            }
        }
    }
}
