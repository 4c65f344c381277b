/*
 * Checks that the splash screen, started with a launcher intent, hands over to the main screen.
 * The test waits for the local server, builds the splash, then reads the next activity it started.
 */
package br.com.obtevo

import android.content.Intent
import android.os.Looper
import br.com.obtevo.golmob.ui.main.MainActivity
import br.com.obtevo.golmob.ui.splash.SplashscreenActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun splashHandsOverToMainScreen() {
        awaitServer()
        val splash = Robolectric.buildActivity(SplashscreenActivity::class.java,
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        // Advances the main looper's clock by 1.6 s, so any work the splash posted with a delay up
        // to that has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
    }
}
