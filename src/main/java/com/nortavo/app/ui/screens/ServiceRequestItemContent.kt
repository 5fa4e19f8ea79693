/*
 * Renders the service request at a lazy list index as a card, and passes that same captured
 * request to the callback when the card is clicked.
 */
package com.nortavo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.nortavo.core.model.ServiceRequest

internal class ServiceRequestItemContent(
    private val items: List<ServiceRequest>,
    private val onRequestClick: (ServiceRequest) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val req = items[index]
        ServiceRequestCard(req = req, onClick = { onRequestClick(req) })
    }
}
