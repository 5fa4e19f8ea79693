package com.nortavo.app.ui.screens

import androidx.compose.runtime.Stable
import com.nortavo.core.model.Zone

/** Default `contentType = { null }`: every zone item gets a null content type. */
@Stable
internal object ZonesListNullContentType : (Zone) -> Any? {
    /**
     * Returning null for every zone gives all items one content type.
     */
    override fun invoke(item: Zone): Any? = null
}
