// Stand-in for a phone: launches the app's MainActivity under Robolectric (the host here) against the
// backend stand-in and saves what the first screen shows to target/app-screen.png.
package com.nortavo.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.nortavo.app.MainActivity
import com.nortavo.core.supabase.NliSupabase
import io.github.jan.supabase.gotrue.auth
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun launch() {
        Backend.start()
        // A session stored by an earlier run names a token this fresh stand-in never issued: start signed out.
        runBlocking { NliSupabase.client.auth.clearSession() }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // The first screen is up once text shows and nothing is loading any more.
            compose.waitUntil(30_000) {
                compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes().isNotEmpty() &&
                    compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
            }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(image))
                File("target/app-screen.png").outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }
}
