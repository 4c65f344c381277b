package br.com.obtevo

import android.os.Looper
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.net.Socket

/** Waits for the backend stand-in that Maven starts before the tests. */
fun awaitServer() {
    val deadline = System.currentTimeMillis() + 60_000
    while (true) {
        try {
            Socket().use { it.connect(InetSocketAddress("127.0.0.1", 443), 500) }
            return
        } catch (e: Exception) {
            if (System.currentTimeMillis() > deadline) throw e
            Thread.sleep(200)
        }
    }
}

/**
 * Creates Picasso's content provider, as Android does when it starts the app; Robolectric leaves providers out, and
 * Picasso.get() then fails with "context == null". ProcessLifecycleOwner's initializer is left out: its static state
 * outlives each test's Application, and a second test's activities then fail in ReportFragment.
 */
fun installProviders() {
    Robolectric.setupContentProvider(PicassoProvider::class.java)
}

/** Runs [block] with https requests failing as on a phone without network (a proxy that refuses them). */
fun offline(block: () -> Unit) {
    System.setProperty("https.proxyHost", "127.0.0.1")
    System.setProperty("https.proxyPort", "9")
    try { block() } finally { System.clearProperty("https.proxyHost"); System.clearProperty("https.proxyPort") }
}

/** Runs the main looper, as a phone would, until the condition holds (network replies arrive on it). */
fun idleUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "condition not met in $timeoutMs ms" }
        Thread.sleep(50)
    }
}
