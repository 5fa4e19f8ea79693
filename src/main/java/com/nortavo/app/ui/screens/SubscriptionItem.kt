/*
 * Shows the Subscription block of a settings list from two caller-owned states: a loading flag and
 * a nullable Subscription. Loading takes priority and shows a spinner. When loading is false, a
 * null subscription shows as the Free plan. Otherwise the plan and status rows are built from the
 * subscription, followed by optional device-limit and renewal rows.
 */
package com.nortavo.app.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Router
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.nortavo.app.ui.theme.NliColors
import com.nortavo.core.model.Subscription

@Composable
internal fun LazyItemScope.SubscriptionItem(
    subLoading: MutableState<Boolean>,
    subscriptionState: MutableState<Subscription?>,
) {
    SettingsSection(title = "Subscription") {
        // The value is read once into a local so that the null check below smart-casts and every
        // row uses a single snapshot.
        val subscription = subscriptionState.value
        if (subLoading.value) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                Spacer(Modifier.width(10.dp))
                Text("Loading…", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else if (subscription == null) {
            InfoRow(Icons.Filled.CreditCard, "Plan", "Free")
        } else {
            // Only the first character is uppercased, so a planTier of "pro" becomes "Pro".
            val planLabel = subscription.planTier.replaceFirstChar { it.uppercase() }
            InfoRow(Icons.Filled.CreditCard, "Plan", planLabel, NliColors.brandCyan)
            // Underscores become spaces before capitalizing, so "past_due" shows as "Past due".
            // The color comes from isValid, not from this text.
            val statusLabel = subscription.status.replace('_', ' ')
                .replaceFirstChar { it.uppercase() }
            InfoRow(
                Icons.Filled.VerifiedUser,
                "Status",
                statusLabel,
                if (subscription.isValid) NliColors.success else NliColors.warning,
            )
            // The Controllers row appears only when both the organization and its deviceLimit are
            // non-null; the Renews row below likewise needs a non-null currentPeriodEnd.
            subscription.organization?.deviceLimit?.let { limit ->
                InfoRow(Icons.Filled.Router, "Controllers", "Up to $limit")
            }
            subscription.currentPeriodEnd?.let { periodEnd ->
                InfoRow(Icons.Filled.CalendarMonth, "Renews", formatRenewalDate(periodEnd))
            }
        }
    }
}
