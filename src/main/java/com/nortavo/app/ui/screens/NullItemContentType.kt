package com.nortavo.app.ui.screens

/** Default content type for list items: none. */
object NullItemContentType : (Any?) -> Any? {
    /**
     * Returns null for any item, so all items share one value.
     */
    override fun invoke(item: Any?): Any? = null
}
