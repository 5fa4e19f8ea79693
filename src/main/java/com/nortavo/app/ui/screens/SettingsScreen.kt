/*
 * Builds the settings list from remembered state. One load fills the address fields, the two
 * notification switches and the subscription. Each list item reads and writes the state objects it
 * is handed. The address and notification items also get the shared scope and repository so they
 * can save on their own. Sign out goes through a confirmation dialog kept outside the list and
 * shown while showSignOut is true.
 */
package com.nortavo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.nortavo.app.ui.MainEffect
import com.nortavo.app.ui.rememberMainScope
import com.nortavo.core.model.Subscription
import com.nortavo.core.repository.AuthRepository
import com.nortavo.core.repository.NliRepository
import com.nortavo.core.supabase.NliSupabase
import io.github.jan.supabase.gotrue.auth
import kotlinx.coroutines.launch

/** Subscription, service address, notification switches, About links and sign out. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(auth: AuthRepository, onBack: () -> Unit, onSignedOut: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberMainScope()
    val repository = remember { NliRepository() }
    // Starts true so the subscription item can show loading before the fetch. It becomes false
    // after the load, whether or not the load succeeded.
    val subLoading = remember { mutableStateOf(true) }
    val subscription = remember { mutableStateOf<Subscription?>(null) }
    val street = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    val state = remember { mutableStateOf("") }
    val zip = remember { mutableStateOf("") }
    val addressStatus = remember { mutableStateOf<String?>(null) }
    val addressSaving = remember { mutableStateOf(false) }
    val zoneActivity = remember { mutableStateOf(true) }
    val serviceUpdates = remember { mutableStateOf(true) }
    val prefsBusy = remember { mutableStateOf(false) }
    val showSignOut = remember { mutableStateOf(false) }
    MainEffect(Unit) {
        // Failures are swallowed here. A thrown profile fetch also skips the subscription fetch,
        // leaving subscription null and every field at its default.
        runCatching {
            repository.fetchProfile()?.let { profile ->
                profile.serviceAddress?.let {
                    // Missing address parts become "", so the text fields always get a non-null
                    // value.
                    street.value = it.street.orEmpty()
                    city.value = it.city.orEmpty()
                    state.value = it.state.orEmpty()
                    zip.value = it.zip.orEmpty()
                }
                // A preference counts as on unless it is explicitly false.
                val prefs = profile.notificationPrefs
                // Both zone flags feed one switch. Null prefs give true, while zoneStarted = true
                // with zoneStopped = false gives false.
                zoneActivity.value = prefs?.zoneStarted != false && prefs?.zoneStopped != false
                serviceUpdates.value = prefs?.newMessage != false
            }
            subscription.value = repository.fetchSubscription()
        }
        // This runs outside runCatching, so loading ends even after a failure.
        subLoading.value = false
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Settings") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            item { SubscriptionItem(subLoading, subscription) }
            item {
                // SettingsServiceAddressItem returns a function, which is invoked here with this
                // item's LazyItemScope.
                SettingsServiceAddressItem(street, addressStatus, city, state, zip, scope, repository, addressSaving)(this)
            }
            item { NotificationsItem(scope, repository, zoneActivity, prefsBusy, serviceUpdates) }
            item { AboutItem(context) }
            item { SignOutItem(showSignOut) }
        }
    }
    // The dialog sits after the Scaffold, so it overlays the whole screen.
    if (showSignOut.value) {
        AlertDialog(
            onDismissRequest = { showSignOut.value = false },
            title = { Text("Sign out?") },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // gotrue keeps the stored session when the server call fails (offline, 5xx): drop it here too.
                        runCatching { auth.signOut() }.onFailure { NliSupabase.client.auth.clearSession() }
                        // Runs after the sign-out attempt however it ended, so the user always
                        // leaves the signed-in screens.
                        onSignedOut()
                    }
                }) { Text("Sign out") }
            },
            dismissButton = { TextButton(onClick = { showSignOut.value = false }) { Text("Cancel") } },
        )
    }
}
