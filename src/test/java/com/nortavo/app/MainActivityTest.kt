/*
 * Covers sign-in and start-up routing. BackendRule(null) resets the data and clears any session
 * without signing in. createEmptyComposeRule lets each test launch MainActivity itself, so
 * storedSessionSkipsSignIn can sign in before launch and land directly on home.
 */
package com.nortavo.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.nortavo.core.repository.AuthRepository
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule(order = 0) val backend = BackendRule(null)
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private fun signIn(password: String) {
        // The activity starts here, after the rule's reset, so it opens on the sign-in screen.
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Email")
        compose.onNodeWithText("Email").performTextInput(CUSTOMER)
        compose.onNodeWithText("Password").performTextInput(password)
        // Requiring a click action picks the button rather than any other text that reads "Sign
        // in".
        compose.onNode(hasText("Sign in") and hasClickAction()).performClick()
    }

    @Test
    fun signInShowsBrandAndControllers() {
        signIn(PASSWORD)
        compose.waitForText("Front Yard")
        compose.onNodeWithText("Greenway").assertExists()
        compose.onNodeWithText("Backyard").assertExists()
        compose.onNodeWithText("Old Garage").assertDoesNotExist()
    }

    @Test
    fun wrongPasswordShowsErrorAndStaysOnSignIn() {
        signIn("wrong-password")
        compose.waitForText("Invalid login credentials")
        // The Email field is still present, which shows the app stayed on sign-in.
        compose.onNodeWithText("Email").assertExists()
    }

    @Test
    fun storedSessionSkipsSignIn() {
        runBlocking { AuthRepository().signInWithPassword(CUSTOMER, PASSWORD) }
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Front Yard")
    }
}
