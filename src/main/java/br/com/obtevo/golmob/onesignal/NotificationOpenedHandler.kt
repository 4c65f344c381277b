/*
 * Opens MainActivity when a OneSignal notification is tapped. It adds a "PAYMENT" extra for the
 * three known "payment" values, or a "push" flag for anything else.
 */
package br.com.obtevo.golmob.onesignal

import android.content.Context
import android.content.Intent
import br.com.obtevo.golmob.ui.main.MainActivity
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal

class NotificationOpenedHandler(
    val context: Context
) : OneSignal.NotificationOpenedHandler {
    override fun notificationOpened(result: OSNotificationOpenResult?) {
        val intent = Intent(context, MainActivity::class.java)
        // Assigning flags replaces any earlier ones, so this must come before addFlags.
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        // Android requires this flag when the context starting the activity is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Notifications without a "payment" entry are treated as plain pushes
        when (result?.notification?.payload?.additionalData?.optString("payment", null)) {
            "boleto" -> intent.putExtra("PAYMENT", "boleto")
            "credit_card" -> intent.putExtra("PAYMENT", "credit_card")
            "confirmed" -> intent.putExtra("PAYMENT", "confirmed")
            else -> intent.putExtra("push", true)
        }
        context.startActivity(intent)
    }
}
