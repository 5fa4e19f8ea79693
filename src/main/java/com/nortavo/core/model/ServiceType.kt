/*
 * Pairs each service type's stored raw string with its display label.
 */
package com.nortavo.core.model

enum class ServiceType(val raw: String, val label: String) {
    REPAIR("repair", "Repair"),
    MAINTENANCE("maintenance", "Maintenance"),
    INSPECTION("inspection", "Inspection"),
    INSTALLATION("installation", "Installation"),
    WINTERIZATION("winterization", "Winterization"),
    SPRING_STARTUP("spring_startup", "Spring Startup"),
    UPGRADE("upgrade", "Upgrade"),
    OTHER("other", "Other");

    companion object {
        /**
         * Matching is case-sensitive, so "Repair" finds no entry and is returned as is. A null raw
         * value yields an em dash.
         */
        fun label(raw: String?): String = entries.find { it.raw == raw }?.label ?: (raw ?: "—")
    }
}
