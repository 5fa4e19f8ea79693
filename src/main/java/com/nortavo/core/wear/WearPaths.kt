package com.nortavo.core.wear

/**
 * Data Layer paths shared between the phone and watch app modules.
 */
object WearPaths {
    /** Snapshot payload. */
    const val SNAPSHOT = "/nli/snapshot"

    /** Request for the current snapshot. */
    const val SNAPSHOT_REQ = "/nli/snapshot_req"
}
