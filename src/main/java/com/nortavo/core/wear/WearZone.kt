package com.nortavo.core.wear

import kotlinx.serialization.Serializable

/**
 * Wear zone model for watch display.
 */
@Serializable
data class WearZone(
    val id: String,
    val number: Int,
    val name: String,
    val running: Boolean,
    val elapsed: String? = null,
)
