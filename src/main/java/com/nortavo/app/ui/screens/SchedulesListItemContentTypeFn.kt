/*
 * Maps a list index to the content type computed for items[index].
 */
package com.nortavo.app.ui.screens

class SchedulesListItemContentTypeFn(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
