/*
 * Drives NliWearListenerService through StandInWatch, which hands back the service's reply as a
 * JSON string. When signed in, the reply decodes to a WearSnapshot, checked after one zone is
 * started. Once the session is cleared, the reply is only the signed_in flag.
 */
package com.nortavo.app.wear

import androidx.test.core.app.ApplicationProvider
import com.nortavo.app.BackendRule
import com.nortavo.app.R
import com.nortavo.core.repository.DashboardApi
import com.nortavo.core.supabase.NliSupabase
import com.nortavo.core.wear.WearSnapshot
import com.nortavo.stubs.wear.ShadowWearable
import com.nortavo.stubs.wear.StandInWatch
import io.github.jan.supabase.gotrue.auth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWearable::class])
class NliWearListenerServiceTest {
    @get:Rule val backend = BackendRule()

    /**
     * Each call sets up a fresh service instance with Robolectric before the watch asks it for a
     * snapshot.
     */
    private fun requestSnapshot() = StandInWatch.requestSnapshot(Robolectric.setupService(NliWearListenerService::class.java))

    @Test
    fun signedInReplyShowsFirstOnlineControllerAndItsEnabledZones() {
        val url = ApplicationProvider.getApplicationContext<android.content.Context>().getString(R.string.dashboard_base_url)
        // Starts zone z-2 for 600 seconds through the dashboard URL the app reads from its
        // resources, so the snapshot has a running zone.
        runBlocking { DashboardApi(url).runZone("z-2", 600) }
        val snapshot = NliSupabase.json.decodeFromString(WearSnapshot.serializer(), requestSnapshot())
        assertEquals("Front Yard", snapshot.controllerName)
        assertEquals(listOf(1, 2, 4), snapshot.zones.map { it.number })
        // Only the running zone has an elapsed label.
        assertEquals(listOf(false, true, false), snapshot.zones.map { it.running })
        assertEquals(listOf(false, true, false), snapshot.zones.map { it.elapsed != null })
    }

    @Test
    fun signedOutReplyIsSignedInFalse() {
        runBlocking { NliSupabase.client.auth.clearSession() }
        assertEquals("""{"signed_in":false}""", requestSnapshot())
    }
}
