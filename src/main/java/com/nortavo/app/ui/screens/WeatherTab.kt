/*
 * Shows a controller's weather settings and rain-delay state, and turns the user's taps into
 * callbacks. Every value is read from controller, so the switch and the status change only when
 * the caller supplies an updated controller; the tab keeps no state of its own. While pending is
 * true, the switch, Water anyway and Refresh are all disabled.
 */
package com.nortavo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nortavo.app.ui.theme.NliColors
import com.nortavo.core.model.Controller
import com.nortavo.core.model.WeatherConfig

/** Weather config with the weather-skip switch ([onSync]), the rain delay with "Water anyway" ([onRetry]) and a refresh. */
@Composable
internal fun WeatherTab(
    controller: Controller?,
    pending: Boolean,
    onRefresh: () -> Unit,
    onSync: (Boolean) -> Unit,
    onRetry: () -> Unit,
) {
    // A null controller, or one without weatherConfig, falls back to WeatherConfig()'s defaults,
    // so the tab still renders.
    val config = controller?.weatherConfig ?: WeatherConfig()
    // Comparing with true turns a null flag or a null controller into no rain delay.
    val rainDelay = controller?.rainDelayActive == true
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Skip watering for rain or freeze", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            // onSync receives the switch's requested new value. checked stays bound to config, so
            // the switch moves only after the caller passes back changed data.
            Switch(checked = config.skipEnabled, onCheckedChange = onSync, enabled = !pending)
        }
        // Threshold lines appear only when the config has a value for them.
        config.rainSkipThresholdIn?.let { Text("Rain skip at $it in") }
        config.freezeSkipThresholdF?.let { Text("Freeze skip at $it °F") }
        Text("Weather adjustment (ET) " + if (config.etAdjustEnabled) "on" else "off")
        Text(
            if (rainDelay) "Rain delay active" else "No rain delay",
            color = if (rainDelay) NliColors.warning else NliColors.success,
            style = MaterialTheme.typography.titleMedium,
        )
        // Water anyway can be used only during an active rain delay with nothing pending.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Called, not passed: as the function type the content class fails (see ControllerDetailTabsContent).
            OutlinedButton(onClick = onRetry, enabled = rainDelay && !pending) { WaterAnywayButtonContent(busy = pending)(this) }
            TextButton(onClick = onRefresh, enabled = !pending) { Text("Refresh") }
        }
    }
}
