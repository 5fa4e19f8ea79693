/*
 * Shared building blocks for the settings and detail screens. They include a titled card section
 * and rows that pair a leading icon with a label and then a value, a link marker or a switch. Two
 * helpers open a URL and format a date. Every row uses the same icon size and tint and a 12 dp
 * gap, and gives the label weight 1 so the trailing part sits at the end.
 */
package com.nortavo.app.ui.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** A titled card holding one group of settings. */
@Composable
internal fun SettingsSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(12.dp))
            // content runs in the Column's scope, so callers can use ColumnScope modifiers and
            // their rows stack below the title.
            content()
        }
    }
}

/**
 * The icon is decorative. A null contentDescription keeps it out of screen reader output, since
 * the row's text already names the row.
 */
@Composable
private fun RowIcon(icon: ImageVector) =
    Icon(icon, contentDescription = null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)

@Composable
internal fun InfoRow(icon: ImageVector, label: String, value: String, valueColor: Color? = null) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        RowIcon(icon)
        Spacer(Modifier.width(12.dp))
        Text(label, Modifier.weight(1f))
        // A null valueColor becomes Color.Unspecified, which lets the Text fall back to its style
        // or the surrounding content colour.
        Text(value, color = valueColor ?: Color.Unspecified, fontWeight = FontWeight.Medium)
    }
}

@Composable
internal fun LinkRow(icon: ImageVector, label: String, onClick: () -> Unit) {
    // clickable comes before padding, so the touch area includes the vertical padding.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RowIcon(icon)
        Spacer(Modifier.width(12.dp))
        Text(label, Modifier.weight(1f))
        RowIcon(Icons.AutoMirrored.Filled.OpenInNew)
    }
}

/** A switch row; the whole row toggles it. */
@Composable
internal fun ToggleRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    // toggleable on the whole row handles the tap and the switch semantics, and calls
    // onCheckedChange with the opposite of checked.
    Row(
        Modifier.fillMaxWidth()
            .toggleable(checked, enabled = enabled, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RowIcon(icon)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(title)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // A null onCheckedChange makes the Switch display-only, so a tap on it reaches the row and
        // the value is not flipped twice.
        Switch(checked = checked, onCheckedChange = null, enabled = enabled)
    }
}

/** Opens [url] in the browser. */
internal fun openUrl(context: Context, url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
    // context, such as the application context.
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

/** "2027-03-05" or an ISO timestamp → "Mar 5, 2027"; anything unparseable is shown as given. */
internal fun formatRenewalDate(iso: String): String =
    runCatching { LocalDate.parse(iso.take(10)).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)) }
        .getOrDefault(iso)
