package com.nortavo.app.ui.screens

import androidx.compose.runtime.Stable
import com.nortavo.core.model.Zone

/** Maps a list index to the key of the zone at that index. */
@Stable
internal class ZonesListKeyAt(
    private val key: (Zone) -> Any,
    private val items: List<Zone>,
) : (Int) -> Any {
    /**
     * Index must be within items, or the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
