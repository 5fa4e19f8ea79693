/*
 * Holds an organization's id, name and optional branding, serialized with snake_case keys for
 * branding.
 */
package com.nortavo.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Branding fields default to null, so input without those keys still decodes.
 */
@Serializable
data class Organization(
    val id: String,
    val name: String,
    @SerialName("brand_name") val brandName: String? = null,
    @SerialName("primary_color") val primaryColor: String? = null
)
