/*
 * Renders an editable service-address form inside a lazy list item and saves it through the
 * repository. The text fields write into MutableState holders passed in by the caller, and every
 * edit clears addressStatus so an earlier result message disappears once the input changes. The
 * button sets addressSaving and launches a coroutine on the supplied scope that sends a trimmed
 * ServiceAddress, then clears addressSaving and sets addressStatus from the result. The button's
 * enabled flag and the status text read those same holders, so recomposition shows the current
 * save state.
 */
package com.nortavo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.nortavo.app.ui.theme.NliColors
import com.nortavo.core.model.ServiceAddress
import com.nortavo.core.repository.NliRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * All form state comes from the constructor, so the caller decides where it lives and can read or
 * reset it outside this item.
 */
internal class SettingsServiceAddressItem(
    private val street: MutableState<String>,
    private val addressStatus: MutableState<String?>,
    private val city: MutableState<String>,
    private val state: MutableState<String>,
    private val zip: MutableState<String>,
    private val scope: CoroutineScope,
    private val repository: NliRepository,
    private val addressSaving: MutableState<Boolean>,
) {
    /**
     * The operator form lets a built instance be called directly inside a lazy list's item block.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SettingsSection("Service Address") {
            OutlinedTextField(
                value = street.value,
                onValueChange = { street.value = it; addressStatus.value = null },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Street") },
                singleLine = true,
            )
            Spacer(Modifier.height(10.dp))
            OutlinedTextField(
                value = city.value,
                onValueChange = { city.value = it; addressStatus.value = null },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("City") },
                singleLine = true,
            )
            Spacer(Modifier.height(10.dp))
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                OutlinedTextField(
                    value = state.value,
                    onValueChange = { state.value = it; addressStatus.value = null },
                    modifier = Modifier.weight(1f),
                    label = { Text("State") },
                    singleLine = true,
                )
                // Pasted or typed text is filtered too, because the number keyboard is only a
                // hint; for example "12a-34" is stored as "1234".
                OutlinedTextField(
                    value = zip.value,
                    // Only digits are kept in the ZIP code
                    onValueChange = {
                        zip.value = it.filter { c -> c.isDigit() }
                        addressStatus.value = null
                    },
                    modifier = Modifier.weight(1f),
                    label = { Text("ZIP") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
            }
            Spacer(Modifier.height(12.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The saving flag is set before the coroutine starts, so the next recomposition
                // disables the button while the request is pending.
                Button(
                    onClick = {
                        addressSaving.value = true
                        addressStatus.value = null
                        scope.launch {
                            // Any exception from the update is caught here and routed to
                            // onFailure, so a failed save shows a message instead of reaching the
                            // coroutine scope.
                            runCatching {
                                repository.updateServiceAddress(
                                    ServiceAddress(
                                        street = street.value.trim(),
                                        city = city.value.trim(),
                                        state = state.value.trim().uppercase(),
                                        zip = zip.value.trim(),
                                    )
                                )
                            }.onSuccess {
                                // The saving flag is cleared on both outcomes, so the button is
                                // enabled again whether the save worked or not.
                                addressSaving.value = false
                                addressStatus.value = "Saved"
                            }.onFailure {
                                addressSaving.value = false
                                addressStatus.value = "Save failed"
                            }
                        }
                    },
                    enabled = !addressSaving.value,
                    colors = ButtonDefaults.buttonColors(containerColor = NliColors.primaryTeal),
                ) {
                    // The content is built from the same saving flag and is drawn in the button's
                    // row scope.
                    SaveButtonContent(addressSaving)(this)
                }
                // The spacer and text appear only when a status is set, and any field edit clears
                // the status.
                addressStatus.value?.let { status ->
                    Spacer(Modifier.width(12.dp))
                    Text(
                        text = status,
                        color = if (status == "Saved") NliColors.success else NliColors.danger,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}
