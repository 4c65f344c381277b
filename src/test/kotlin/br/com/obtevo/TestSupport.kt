package br.com.obtevo

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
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
 * Creates the manifest's content providers (Picasso's, ProcessLifecycleOwner's), as Android does when it starts the app;
 * Robolectric leaves them out, and Picasso.get() then fails with "context == null".
 */
fun installProviders() {
    val app = RuntimeEnvironment.getApplication()
    for (info in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers) {
        @Suppress("UNCHECKED_CAST")
        Robolectric.setupContentProvider(Class.forName(info.name) as Class<ContentProvider>, info.authority)
    }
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
