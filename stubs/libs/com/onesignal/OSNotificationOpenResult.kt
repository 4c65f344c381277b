// Stand-in for OneSignal's OSNotificationOpenResult (not served here): the notification the user opened.
package com.onesignal

class OSNotificationOpenResult(@JvmField var notification: OSNotification? = null)
