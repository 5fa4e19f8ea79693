package com.nortavo.app.ui.screens

/**
 * Maps a lazy list index to the key of the service request at that position.
 */
internal class ServiceRequestItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * index must lie within items; an out-of-range index throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
