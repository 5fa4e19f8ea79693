/*
 * Tabs of the detail screen, each with its display label.
 */
package com.nortavo.app.ui.screens

internal enum class DetailTab(val label: String) {
    ZONES("Zones"),
    SCHEDULES("Schedules"),
    USAGE("Usage"),
    SENSORS("Sensors"),
    WEATHER("Weather"),
    EVENTS("Events"),
}
