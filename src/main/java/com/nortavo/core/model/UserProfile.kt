/*
 * Models a user's profile decoded by kotlinx.serialization from snake_case keys, with a column
 * list that names the same keys for selecting rows.
 */
package com.nortavo.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Nullable properties default to null, so records without those keys still decode.
 */
@Serializable
data class UserProfile(
    val id: String,
    @SerialName("organization_id") val organizationId: String,
    @SerialName("customer_id") val customerId: String? = null,
    val role: String,
    @SerialName("display_name") val displayName: String? = null,
    val email: String? = null,
    @SerialName("is_platform_admin") val isPlatformAdmin: Boolean? = null,
    @SerialName("service_address") val serviceAddress: ServiceAddress? = null,
    @SerialName("notification_prefs") val notificationPrefs: NotificationPrefs? = null,
) {
    companion object {
        /**
         * Each name must match a serial name above; a nullable property left out here decodes as
         * null.
         */
        const val COLUMNS =
            "id, organization_id, customer_id, role, display_name, email, " +
            "is_platform_admin, service_address, notification_prefs"
    }
}
