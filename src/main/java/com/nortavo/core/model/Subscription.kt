/*
 * Holds a subscription decoded with kotlinx.serialization, maps snake_case keys to properties and
 * derives validity from status.
 */
package com.nortavo.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Subscription(
    val id: String,
    @SerialName("organization_id") val organizationId: String,
    @SerialName("plan_tier") val planTier: String,
    val status: String,
    @SerialName("current_period_end") val currentPeriodEnd: String? = null,
    @SerialName("cancel_at_period_end") val cancelAtPeriodEnd: Boolean? = null,
    val organization: SubscriptionOrgInfo? = null,
) {
    /**
     * Exact, case-sensitive match: only "active" or "trialing" give true.
     */
    val isValid: Boolean
        get() = status == "active" || status == "trialing"

    companion object {
        /**
         * Names only the six scalar columns, not organization.
         */
        const val COLUMNS = "id, organization_id, plan_tier, status, current_period_end, cancel_at_period_end"
    }
}
