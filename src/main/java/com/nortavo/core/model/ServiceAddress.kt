/*
 * A service address whose four parts may each be missing.
 */
package com.nortavo.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ServiceAddress(
    val street: String? = null,
    val city: String? = null,
    val state: String? = null,
    val zip: String? = null,
)
