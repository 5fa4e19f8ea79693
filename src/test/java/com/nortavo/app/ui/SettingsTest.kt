/*
 * Tests the settings screen as the customer: subscription details, address saving, notification
 * switches, the about link and sign-out. openSettings goes from home to settings and can scroll a
 * row into view. profile and prefs read the owner's user_profiles row straight from Backend, so
 * the assertions check what was stored. The notification tests compare whole maps, so a save that
 * drops or changes an unrelated key fails.
 */
package com.nortavo.app.ui

import android.content.Intent
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.nortavo.app.BackendRule
import com.nortavo.app.MainActivity
import com.nortavo.app.PASSWORD
import com.nortavo.app.waitForBackend
import com.nortavo.app.waitForText
import com.nortavo.core.repository.AuthRepository
import com.nortavo.core.repository.NliRepository
import com.nortavo.core.supabase.NliSupabase
import com.nortavo.stubs.Backend
import io.github.jan.supabase.gotrue.auth
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun openSettings(scrollTo: String? = null) {
        compose.waitForText("Front Yard")
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.waitForText("Subscription")
        // Scrolling the scrollable container brings a lower row into view before the test uses it.
        scrollTo?.let { compose.onNode(hasScrollAction()).performScrollToNode(hasText(it)) }
    }

    /**
     * A JSON string prints with its quotes, hence the quoted id.
     */
    private fun profile() = Backend.rows("user_profiles").first { it["id"].toString() == "\"u-owner\"" }

    /**
     * Values keep their JSON text, so booleans compare as "true" and "false".
     */
    private fun prefs() = profile()["notification_prefs"]!!.jsonObject.mapValues { it.value.toString() }

    @Test fun subscriptionShowsPlanOrFree() {
        openSettings()
        // The plan's zone limit text marks the subscription data as loaded.
        compose.waitForText("Up to 10")
        compose.onNodeWithText("Pro").assertExists()
        compose.onNodeWithText("Active").assertExists()
        // The renewal date is expected 20 days after today's UTC date.
        compose.onNodeWithText(LocalDate.now(ZoneOffset.UTC).plusDays(20).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US))).assertExists()
        // Signs in as another customer while settings is open. Going back and reopening settings
        // reloads the data for that account, which has no paid plan.
        runBlocking { AuthRepository().signInWithPassword("blue@example.com", PASSWORD) }
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.waitForText("Free")
    }

    @Test fun addressIsSaved() {
        openSettings()
        compose.waitForText("12 Elm St")
        // The state gets a leading space and lower case, and the zip gets a hyphen. The stored
        // JSON below expects the state trimmed and upper-cased, and the zip reduced to digits.
        compose.onNodeWithText("12 Elm St").performTextReplacement("5 Oak Ave")
        compose.onNodeWithText("Springfield").performTextReplacement("Peoria")
        compose.onNodeWithText("IL").performTextReplacement(" ca")
        compose.onNodeWithText("62701").performTextReplacement("61-602")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Save"))
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("Saved")
        // This compares the exact JSON text, so key order and every field matter.
        assertEquals("""{"street":"5 Oak Ave","city":"Peoria","state":"CA","zip":"61602"}""", profile()["service_address"].toString())
    }

    @Test fun notificationSwitchesAreStoredKeepingOtherKeys() {
        val before = prefs()
        openSettings("Service updates")
        compose.onNodeWithText("Zone activity").assertIsOff().performClick()
        // Both switches stay disabled until the zone activity save has finished.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Service updates") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Service updates").assertIsOn().performClick()
        compose.waitForBackend { prefs()["new_message"] == "false" }
        // Zone activity writes two keys, zone_started and zone_stopped, both true. Service updates
        // writes new_message as false. Every other key must be as before.
        assertEquals(before + mapOf("zone_started" to "true", "zone_stopped" to "true", "new_message" to "false"), prefs())
    }

    @Test fun notificationPrefUpdateKeepsKeysAndFailedSaveReverts() {
        val before = prefs()
        // A direct repository call changes one key and must leave the rest intact.
        runBlocking { NliRepository().updateNotificationPref("flow_alert", false) }
        assertEquals(before + ("flow_alert" to "false"), prefs())
        openSettings("Service updates")
        compose.onNodeWithText("Service updates").assertIsOn()
        // Clearing the session makes the next save fail.
        runBlocking { NliSupabase.client.auth.clearSession() }
        compose.onNodeWithText("Service updates").performClick()
        // waitForIdle lets the failed save finish. The switch showing on again means the change
        // was reverted.
        compose.waitForIdle()
        compose.onNodeWithText("Service updates").assertIsOn()
    }

    @Test fun aboutLinkOpensBrowser() {
        openSettings("Privacy Policy")
        compose.onNodeWithText("Privacy Policy").performClick()
        // Robolectric records started activities instead of opening them. nextStartedActivity
        // returns the intent that the click sent.
        val intent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://vendor.example/privacy", intent.dataString)
    }

    @Test fun signOutAsksThenSignsOut() {
        openSettings("Sign Out")
        compose.onNodeWithText("Sign Out").performClick()
        // A confirm dialog appears first. Its button reads "Sign out" in lower case, which keeps
        // it distinct from the row's "Sign Out".
        compose.onNodeWithText("Sign out?").assertExists()
        compose.onNodeWithText("Sign out").performClick()
        // The Password field shows the app is back on the sign-in screen.
        compose.waitForText("Password")
        // The stored session is gone as well, not just the screen.
        assertFalse(AuthRepository().isSignedIn())
    }
}
