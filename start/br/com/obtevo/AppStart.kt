/*
 * Before the launcher activity is built, the server is awaited and the providers, including the
 * process lifecycle initializer, are installed. The splash gets 1.5 s of main-looper time, and the
 * intent it starts builds MainActivity. The test waits for the next-game and news sections to
 * show, then allows ten more rounds of background and looper work. Finally it prints the visible
 * texts and draws the root view.
 */
package br.com.obtevo

import android.arch.lifecycle.ProcessLifecycleOwnerInitializer
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.obtevo.golmob.ui.main.MainActivity
import br.com.obtevo.golmob.ui.splash.SplashscreenActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android does, with Robolectric as its host: App, then the launcher activity, which hands
 * over to MainActivity. Prints the texts the main screen shows and writes its picture to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppStart {

    @Test
    fun start() {
        awaitServer()
        installProviders()
        // Robolectric starts no content providers by itself, so this initializer is set up by hand
        // before any activity is built.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(SplashscreenActivity::class.java, launcher).setup().get()
        // Advances the paused main looper so delayed work on the splash can run and start the next
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val root = main.window.decorView
        idleUntil { root.findViewById<View>(R.id.layout_next_game).isShown && root.findViewById<View>(R.id.newsLayout).isShown }
        // Real sleeps let background threads finish, and each looper advance runs what they
        // posted. Ten rounds come to about one second.
        repeat(10) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

        printTexts(root)
        // The root must already be laid out: createBitmap throws on a zero width or height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Main screen written to target/main-screen.png")
    }

    private fun printTexts(view: View) {
        // Hidden subtrees are skipped, so only visible, non-blank texts are printed, in view-tree
        // order.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
