/*
 * Drives the messages screens through MainActivity against Backend, signed in as the customer by
 * BackendRule. Helpers navigate from home to the list and into the repair conversation, each time
 * waiting for a known seeded text. The tests check list order and visibility, read receipts
 * written to conversation_participants, live delivery of rows inserted straight into Backend, and
 * that a sent message is stored once and listed once. The backend rule has order 0 so that the
 * seed and the session exist before the compose rule starts the activity.
 */
package com.nortavo.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.nortavo.core.supabase.NliSupabase
import com.nortavo.stubs.Backend
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.realtime
import java.time.Instant
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConversationsTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Home shows "Front Yard" once the controllers load, and "Billing question" marks the list as
     * loaded.
     */
    private fun openList() {
        compose.waitForText("Front Yard")
        compose.onNodeWithContentDescription("Messages").performClick()
        compose.waitForText("Billing question")
    }

    /** Opens the repair conversation and waits for its messages and its live channel. */
    private fun openRepair() {
        openList()
        compose.onNodeWithText("Sprinkler repair visit").performClick()
        compose.waitForText("See you then.")
        // Without a subscribed realtime channel, a row inserted by a test could land before the
        // app listens and be missed, which would make the live tests flaky.
        compose.waitForBackend {
            NliSupabase.client.realtime.subscriptions.values.any { it.status.value == RealtimeChannel.Status.SUBSCRIBED }
        }
    }

    /**
     * Writes a row as Terry Tech directly into Backend's messages table, bypassing the app, so it
     * can reach the screen only through realtime.
     */
    private fun techSays(body: String) = Backend.insert("messages", buildJsonObject {
        put("conversation_id", "cv-repair"); put("sender_id", "u-tech"); put("sender_name", "Terry Tech"); put("body", body)
    })

    /**
     * Returns the primitive content of a key, or null when the key is missing.
     */
    private fun JsonObject.str(key: String) = this[key]?.jsonPrimitive?.content

    @Test
    fun listsOwnConversationsNewestFirst() {
        openList()
        // A smaller top coordinate means higher on screen, so this checks that the repair
        // conversation is listed above the billing one.
        val top = { text: String -> compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("Sprinkler repair visit") < top("Billing question"))
        compose.onNodeWithText("Crew scheduling").assertDoesNotExist()
    }

    @Test
    fun openingShowsMessagesAndMarksThemRead() {
        openRepair()
        compose.onNodeWithText("We can come Thursday.").assertExists()
        // Finds the owner's participant row for the repair conversation. Opening the conversation
        // must have set last_read_at to an instant within the last minute.
        val readAt = {
            Backend.rows("conversation_participants").first { it.str("conversation_id") == "cv-repair" && it.str("user_id") == "u-owner" }.str("last_read_at")
        }
        compose.waitForBackend { Instant.parse(readAt()) > Instant.now().minusSeconds(60) }
    }

    @Test
    fun messageFromAnotherParticipantArrivesLive() {
        openRepair()
        techSays("On our way.")
        compose.waitForText("On our way.")
    }

    @Test
    fun sentMessageIsStoredAndListedOnceThoughRealtimeEchoesIt() {
        openRepair()
        // hasSetTextAction finds the draft field. onNode fails if more than one editable field is
        // on screen.
        compose.onNode(hasSetTextAction()).performTextInput("Gate code is 1234")
        compose.onNodeWithText("Send").performClick()
        // The draft clears only once the sent message is listed.
        compose.waitUntil(15_000) { compose.onAllNodes(hasSetTextAction() and hasText("Gate code is 1234")).fetchSemanticsNodes().isEmpty() }
        // single fails on zero matches or on several, so the message was stored exactly once.
        val stored = Backend.rows("messages").single { it.str("body") == "Gate code is 1234" }
        // The sender name is filled in from the signed-in owner, not typed.
        assertEquals("Olivia Owner", stored.str("sender_name"))
        // Realtime delivers in order: once this later message shows, the sent one's echo has arrived too.
        techSays("Thanks!")
        compose.waitForText("Thanks!")
        compose.onAllNodesWithText("Gate code is 1234").assertCountEquals(1)
        // Text typed while a message is sending stays in the draft: Send comes back enabled.
        compose.onNode(hasSetTextAction()).performTextInput("See you")
        compose.onNodeWithText("Send").performClick()
        compose.onNode(hasSetTextAction()).performTextInput(" at 9")
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Send") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    }
}
