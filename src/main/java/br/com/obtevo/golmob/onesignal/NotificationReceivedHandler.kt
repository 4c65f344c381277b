/*
 * Counts received OneSignal notifications under the integer key "push" in the default shared
 * preferences, starting from 0.
 */
package br.com.obtevo.golmob.onesignal

import android.content.Context
import android.preference.PreferenceManager
import com.onesignal.OSNotification
import com.onesignal.OneSignal

class NotificationReceivedHandler(
    val context: Context
): OneSignal.NotificationReceivedHandler {

    override fun notificationReceived(notification: OSNotification?) {
        var i = PreferenceManager.getDefaultSharedPreferences(context).getInt("push", 0)
        // apply() updates the in-memory value at once and writes to disk asynchronously.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("push", i + 1).apply()
    }
}
