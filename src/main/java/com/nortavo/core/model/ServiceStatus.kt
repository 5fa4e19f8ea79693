/*
 * Maps stored status strings to their display labels.
 */
package com.nortavo.core.model

/** Status pipeline for service requests. */
enum class ServiceStatus(val raw: String, val label: String) {
    REQUESTED("requested", "Requested"),
    CONFIRMED("confirmed", "Confirmed"),
    SCHEDULED("scheduled", "Scheduled"),
    IN_PROGRESS("in_progress", "In Progress"),
    COMPLETED("completed", "Completed"),
    CANCELLED("cancelled", "Cancelled");

    companion object {
        /**
         * Looks up by exact raw match. Unmatched values are returned unchanged, so "done" gives
         * "done", and null becomes an em dash.
         */
        fun label(raw: String?): String = entries.find { it.raw == raw }?.label ?: (raw ?: "—")
    }
}
