package com.nortavo.app

import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.nortavo.core.repository.AuthRepository
import com.nortavo.core.supabase.NliSupabase
import com.nortavo.stubs.Backend
import io.github.jan.supabase.gotrue.auth
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

const val CUSTOMER = "owner@example.com"
const val STAFF = "tech@example.com"
const val PASSWORD = "password123"

/**
 * Starts the backend stand-in, reloads its seed and drops any stored session before the activity
 * starts (give it a lower rule order than the compose rule); signs in as [email] when given.
 */
class BackendRule(private val email: String? = CUSTOMER) : ExternalResource() {
    override fun before() {
        Backend.start()
        Backend.reset()
        runBlocking {
            NliSupabase.client.auth.clearSession()
            if (email != null) AuthRepository().signInWithPassword(email, PASSWORD)
        }
    }
}

/** Waits for the network-backed UI to show [text] (substring match); a failure prints the screen. */
fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 15_000) = try {
    waitUntil(timeoutMillis) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
} catch (e: ComposeTimeoutException) {
    throw AssertionError("\"$text\" not shown on:\n" + onRoot().printToString(), e)
}

/** Waits until [condition] holds of the backend stand-in's data, the app's main thread running meanwhile. */
fun ComposeTestRule.waitForBackend(timeoutMillis: Long = 15_000, condition: () -> Boolean) =
    waitUntil(timeoutMillis) { waitForIdle(); condition() }
