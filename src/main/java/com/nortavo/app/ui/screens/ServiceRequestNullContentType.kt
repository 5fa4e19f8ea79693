package com.nortavo.app.ui.screens

/**
 * Default content type for every service request item: always null.
 */
object ServiceRequestNullContentType : (Any?) -> Nothing? {
    /**
     * Returning Nothing? lets this fit any (T) -> Any? content type parameter.
     */
    override fun invoke(item: Any?): Nothing? = null
}
