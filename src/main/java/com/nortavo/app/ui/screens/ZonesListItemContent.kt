package com.nortavo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import com.nortavo.core.model.Zone

/** Item content of the zones list: a [ZoneCard] for the zone at the given
 *  index, marked busy while its id is in [pendingZoneIds]. */
@Stable
internal class ZonesListItemContent(
    private val items: List<Zone>,
    private val pendingZoneIds: Set<String>,
    private val onRunRequest: (Zone) -> Unit,
    private val onStop: (Zone) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Index must be within items, the same list this content was built with.
        val zone = items[index]
        // The callbacks capture this zone object, so run and stop act on the zone this card shows.
        ZoneCard(
            zone = zone,
            isBusy = zone.id in pendingZoneIds,
            onRunRequest = { onRunRequest(zone) },
            onStop = { onStop(zone) },
        )
    }
}
