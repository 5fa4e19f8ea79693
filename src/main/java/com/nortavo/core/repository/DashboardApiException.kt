package com.nortavo.core.repository

/** A failed dashboard call: the HTTP status and a message the UI shows as it is. */
class DashboardApiException(val status: Int, message: String) : Exception(message)
