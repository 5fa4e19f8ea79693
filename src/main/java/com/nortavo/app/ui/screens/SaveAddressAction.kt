/*
 * Sends the edited service address to the repository and writes the outcome back into shared
 * Compose state. A failure from the repository call is caught instead of propagating. Afterwards
 * the saving flag is cleared and a status text is set.
 */
package com.nortavo.app.ui.screens

import androidx.compose.runtime.MutableState
import com.nortavo.core.model.ServiceAddress
import com.nortavo.core.repository.NliRepository

private class SaveAddressAction(
    private val repository: NliRepository,
    private val street: MutableState<String>,
    private val city: MutableState<String>,
    private val state: MutableState<String>,
    private val zip: MutableState<String>,
    private val addressSaving: MutableState<Boolean>,
    private val addressStatus: MutableState<String>
) {
    suspend operator fun invoke() {
        // Blank fields are sent as null
        val result = runCatching {
            // Each field is trimmed before the blank check, so "  " is sent as null while " Elm St
            // " is sent as "Elm St".
            repository.updateServiceAddress(
                ServiceAddress(
                    street = street.value.trim().ifBlank { null },
                    city = city.value.trim().ifBlank { null },
                    state = state.value.trim().ifBlank { null },
                    zip = zip.value.trim().ifBlank { null }
                )
            )
        }

        // This runs after both success and failure, so the save button's spinner is removed either
        // way.
        addressSaving.value = false
        addressStatus.value = if (result.isSuccess) "Saved" else "Save failed"
    }
}
