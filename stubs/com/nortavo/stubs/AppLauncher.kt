// Stand-in for a phone: launches the app's MainActivity under Robolectric (the host here) against the
// backend stand-in and saves what the first screen shows to target/app-screen.png.
package com.nortavo.stubs

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import com.nortavo.app.MainActivity
import java.io.File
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
        ActivityScenario.launch(MainActivity::class.java).use {
            // The first screen is up once any text shows (sign-in, or home with a stored session).
            compose.waitUntil(30_000) { compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            val image = compose.onRoot().captureToImage().asAndroidBitmap()
            File("target/app-screen.png").outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
