/*
 * Selectable usage ranges, each with its length in days and label.
 */
package com.nortavo.app.ui.screens

enum class UsagePeriod(val days: Int, val label: String) {
    WEEK(7, "7 Days"),
    MONTH(30, "30 Days"),
    QUARTER(90, "90 Days"),
}
