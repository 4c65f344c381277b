package br.com.obtevo.jobs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import br.com.obtevo.golmob.ui.main.MainActivity
import br.com.obtevo.idleUntil
import br.com.obtevo.installProviders
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.random.Random

fun launchMain(intent: Intent? = null): MainActivity {
    installProviders()
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

/** Taps a bottom tab and lets the fragment transaction and a frame run. */
fun MainActivity.tab(id: Int) {
    findViewById<View>(id).performClick()
    frame()
}

fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.text(id: Int): String = window.decorView.text(id)

/** The row on screen at [pos], once the list holds [count] rows. */
fun RecyclerView.row(pos: Int, count: Int): View {
    idleUntil { adapter?.itemCount == count && run { frame(); findViewHolderForAdapterPosition(pos) != null } }
    return findViewHolderForAdapterPosition(pos)!!.itemView
}

/** The next screen the app started (waiting for a network reply that starts it). */
fun started(): Intent {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    idleUntil { app.peekNextStartedActivity() != null }
    return app.nextStartedActivity
}

fun Intent.screen(): String = component!!.className.substringAfterLast('.')

/** A valid CPF (check digits) not used before. */
fun freshCpf(): String {
    val d = MutableList(9) { Random.nextInt(10) }
    repeat(2) { val s = d.indices.sumOf { (d.size + 1 - it) * d[it] } % 11; d += if (s < 2) 0 else 11 - s }
    return d.joinToString("")
}
