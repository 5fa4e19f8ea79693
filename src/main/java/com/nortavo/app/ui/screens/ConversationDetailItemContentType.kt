package com.nortavo.app.ui.screens

/**
 * Maps a lazy list index to the content type of the message at that position.
 */
internal class ConversationDetailItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * index must lie within items; a null content type is returned unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
