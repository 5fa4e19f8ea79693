/*
 * Maps a list index to the key computed for items[index].
 */
package com.nortavo.app.ui.screens

class SchedulesListItemKeyFn(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
