/*
 * A Robolectric test that opening NotificationsActivity lists the notification history and sets
 * the stored unread push counter back to zero.
 */
package br.com.obtevo.jobs

import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import br.com.obtevo.R
import br.com.obtevo.awaitServer
import br.com.obtevo.golmob.ui.notifications.NotificationsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    @Test
    fun historyIsListedAndUnreadCountReset() {
        awaitServer()
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        // The counter is seeded with 3 so that a reset can be told apart from a value that was
        // never set.
        prefs.edit().putInt("push", 3).commit()
        val screen = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        // The reset happens during setup; reading with a default of -1 makes a missing key fail
        // the assertion instead of passing as 0.
        assertEquals(0, prefs.getInt("push", -1))
        val row = screen.findViewById<RecyclerView>(R.id.recyclerview_notifications).row(0, 3)
        assertEquals("Jogo hoje!", row.text(R.id.notification_title))
        assertEquals("Hoje tem EC Exemplo em campo. Vamos juntos!", row.text(R.id.notification_text))
    }
}
