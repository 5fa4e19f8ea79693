package com.nortavo.app.ui.screens

import androidx.compose.runtime.Stable
import com.nortavo.core.model.Zone

/** Maps a list index to the content type of the zone at that index. */
@Stable
internal class ZonesListContentTypeAt(
    private val contentType: (Zone) -> Any?,
    private val items: List<Zone>,
) : (Int) -> Any? {
    /**
     * A null from contentType is passed through; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
