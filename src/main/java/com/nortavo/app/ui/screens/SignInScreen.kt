/*
 * Signs the user in with email and password. The two fields feed remembered state, and the button
 * launches auth.signInWithPassword in the remembered scope. The outcome either calls onSignedIn or
 * shows the message under the fields. busy keeps the button disabled while the call runs.
 */
package com.nortavo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.nortavo.app.ui.rememberMainScope
import com.nortavo.app.ui.theme.NliColors
import com.nortavo.core.repository.AuthRepository
import kotlinx.coroutines.launch

/**
 * The sign-in form. [onSignedIn] runs once signInWithPassword returns without throwing.
 */
@Composable
fun SignInScreen(auth: AuthRepository, onSignedIn: () -> Unit) {
    val scope = rememberMainScope()
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // The spaced arrangement with CenterVertically keeps the form as one block in the middle of
    // the screen, with 12 dp between items.
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
    ) {
        Text("Sign in", style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(
            value = email.value,
            onValueChange = { email.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Email") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
        )
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Password") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
        )
        error.value?.let { Text(it, color = NliColors.danger) }
        // The button stays disabled while a request runs, while the email is blank, or while the
        // password is empty. A password made only of spaces still counts as non-empty.
        Button(
            onClick = {
                busy.value = true
                error.value = null
                scope.launch {
                    // Only the email is trimmed. The password is sent exactly as typed, since
                    // spaces may be part of it.
                    runCatching { auth.signInWithPassword(email.value.trim(), password.value) }
                        .onSuccess { onSignedIn() }
                        .onFailure { error.value = it.message ?: "Sign in failed" }
                    // Cleared after either outcome so the form can be retried. On success
                    // onSignedIn has already run by this point.
                    busy.value = false
                }
            },
            enabled = !busy.value && email.value.isNotBlank() && password.value.isNotEmpty(),
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Sign in") }
    }
}
