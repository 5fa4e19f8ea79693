/*
 * Draws a full-width outlined Sign Out button in the danger color. Pressing it does not sign out;
 * it only sets the caller-owned showSignOutState to true. Any follow-up is left to the code that
 * reads that state, and this item never sets the state back to false.
 */
package com.nortavo.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.nortavo.app.ui.theme.NliColors

@Composable
internal fun LazyItemScope.SignOutItem(
    showSignOutState: MutableState<Boolean>,
) {
    // The handler is remembered without a key, so it keeps the showSignOutState it first captured
    // for as long as this item stays in composition.
    val onShowSignOut = remember { { showSignOutState.value = true } }
    OutlinedButton(
        onClick = onShowSignOut,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = NliColors.danger),
    ) {
        // The icon has no content description, since the Sign Out text next to it already labels
        // the button.
        Icon(
            Icons.AutoMirrored.Filled.Logout,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text("Sign Out", fontWeight = FontWeight.SemiBold)
    }
}
