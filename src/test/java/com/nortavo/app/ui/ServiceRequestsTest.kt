/*
 * Exercises the service request list, the detail view and the create form as the customer, plus
 * the repository's create rules. openList navigates from home and waits for a given title as a
 * ready marker. date builds the expected schedule text from today's UTC date, and top compares
 * vertical positions to check order. The last test calls NliRepository directly, then switches to
 * the staff account while the activity runs, to see creation refused.
 */
package com.nortavo.app.ui

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.nortavo.app.BackendRule
import com.nortavo.app.MainActivity
import com.nortavo.app.PASSWORD
import com.nortavo.app.STAFF
import com.nortavo.app.waitForText
import com.nortavo.core.repository.AuthRepository
import com.nortavo.core.repository.NliRepository
import com.nortavo.stubs.Backend
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ServiceRequestsTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The default title is the newest seeded request, which heads the list. Pass another title
     * when a different one comes first.
     */
    private fun openList(first: String = "Check backyard controller") {
        compose.waitForText("Front Yard")
        compose.onNodeWithContentDescription("Service requests").performClick()
        compose.waitForText(first)
    }

    /**
     * Expected dates are UTC today plus the given days, in US "MMM d, yyyy" form. The assertion
     * assumes the screen formats dates the same way.
     */
    private fun date(days: Long) =
        LocalDate.now(ZoneOffset.UTC).plusDays(days).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US))

    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test fun listIsNewestFirstWithLabels() {
        openList()
        compose.onNodeWithText("Inspection · Requested").assertExists()
        compose.onNodeWithText("Repair · Scheduled").assertExists()
        // A smaller top means higher on screen, so this checks newest first.
        assertTrue(top("Check backyard controller") < top("Broken sprinkler head"))
    }

    @Test fun detailShowsTheRequest() {
        openList()
        compose.onNodeWithText("Broken sprinkler head").performClick()
        compose.waitForText("Sprays the street.")
        listOf("Repair", "High", date(2)).forEach { compose.onNodeWithText(it).assertExists() }
        compose.onAllNodesWithText("Scheduled").assertCountEquals(2) // status, and the visit's row
    }

    @Test fun customerFilesARequest() {
        openList()
        compose.onNodeWithContentDescription("New request").performClick()
        compose.onNodeWithText("Title").performTextInput("Valve leaking")
        // The type picker opens from its current value, Repair, and Winterization is chosen from
        // it.
        compose.onNodeWithText("Type: Repair").performClick()
        compose.onNodeWithText("Winterization").performClick()
        // performScrollTo brings Submit into view first, because the form can extend past the
        // screen.
        compose.onNodeWithText("Submit").performScrollTo().performClick()
        compose.waitForText("Winterization · Requested")
        // The new request is listed above the previous newest.
        assertTrue(top("Valve leaking") < top("Check backyard controller"))
    }

    @Test fun createServiceRequestRules() {
        // A whitespace-only description is passed to check that it is stored as null.
        runBlocking { NliRepository().createServiceRequest("Noisy valve", "  ", "repair", "normal") }
        // The ?: JsonNull fallback lets either a missing key or an explicit null pass. last
        // assumes the new row is appended.
        assertEquals(JsonNull, Backend.rows("service_requests").last()["description"] ?: JsonNull)
        // Switches to the staff account while the activity is running. openList then waits for
        // "Noisy valve", the request just created.
        runBlocking { AuthRepository().signInWithPassword(STAFF, PASSWORD) }
        openList("Noisy valve")
        compose.onNodeWithContentDescription("New request").performClick()
        compose.onNodeWithText("Title").performTextInput("Fix it")
        compose.onNodeWithText("Submit").performScrollTo().performClick()
        // Creating a request as staff must fail and show this message.
        compose.waitForText("Only customers can create service requests")
    }
}
