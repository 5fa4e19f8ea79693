/*
 * Holds the app's fixed colour palette. NliTheme builds a light Material scheme from three of
 * these colours, and screens such as WeatherTab read other entries directly for status text.
 */
package com.nortavo.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The app's brand and status colours. */
object NliColors {
    val primaryTeal = Color(0xFF0F766E)
    val brandCyan = Color(0xFF0891B2)
    val success = Color(0xFF15803D)
    val warning = Color(0xFFB45309)
    val danger = Color(0xFFB91C1C)
}

@Composable
fun NliTheme(content: @Composable () -> Unit) {
    // Only primary, secondary and error are set; every other role keeps lightColorScheme's
    // defaults.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = NliColors.primaryTeal,
            secondary = NliColors.brandCyan,
            error = NliColors.danger,
        ),
        content = content,
    )
}
