/*
 * A content-type function that returns null for any item given.
 */
package com.nortavo.app.ui.screens

object SchedulesListNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
