/*
 * One day's water use in gallons, with its cost.
 */
package com.nortavo.app.ui.screens

import java.time.LocalDate

data class DailyUsage(
    val day: LocalDate,
    val gallons: Double,
    val cost: Double,
)
