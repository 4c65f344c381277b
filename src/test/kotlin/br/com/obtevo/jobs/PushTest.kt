/*
 * A Robolectric test of OneSignal push handling. Each received notification raises the "push"
 * count in the default shared preferences. Opening a notification starts MainActivity with extras
 * that depend on the payload. The handlers are taken from OneSignal after installProviders, and
 * calls go straight to them, so no real push service is involved. Building MainActivity from the
 * plain open intent and then opening NotificationsActivity brings the count back to zero.
 */
package br.com.obtevo.jobs

import android.content.Intent
import android.preference.PreferenceManager
import br.com.obtevo.awaitServer
import br.com.obtevo.installProviders
import br.com.obtevo.golmob.ui.main.MainActivity
import br.com.obtevo.golmob.ui.notifications.NotificationsActivity
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OSNotificationPayload
import com.onesignal.OneSignal
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushTest {

    @Test
    fun receivedPushesCountAndOpenedOnesOpenMain() = UserSteps.run {
        awaitServer()
        installProviders()
        // Two empty received notifications raise the stored count from its default 0 to 2.
        repeat(2) { OneSignal.notificationReceivedHandler!!.notificationReceived(OSNotification(OSNotificationPayload())) }
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("push", 0))

        val opened = OneSignal.notificationOpenedHandler!!
        // A payload carrying "payment":"boleto" routes to MainActivity with a PAYMENT extra, no
        // "push" extra, and the reorder-to-front flag, tested with a bitwise and.
        opened.notificationOpened(OSNotificationOpenResult(OSNotification(OSNotificationPayload(JSONObject("{\"payment\":\"boleto\"}")))))
        val payment = started()
        assertEquals(MainActivity::class.java.name, payment.component!!.className)
        assertEquals("boleto", payment.getStringExtra("PAYMENT"))
        assertFalse(payment.hasExtra("push"))
        assertTrue(payment.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)

        // An empty payload sets the "push" extra to true instead.
        opened.notificationOpened(OSNotificationOpenResult(OSNotification(OSNotificationPayload(JSONObject()))))
        val push = started()
        assertTrue(push.getBooleanExtra("push", false))
        Robolectric.buildActivity(MainActivity::class.java, push).setup()
        // open checks that NotificationsActivity was the next started activity before building it
        // from that intent.
        open(NotificationsActivity::class.java)
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("push", -1))
    }
}
