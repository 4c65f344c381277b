// Stand-in for OneSignal's OSNotification (not served here): a received notification, built by a test.
package com.onesignal

class OSNotification(@JvmField var payload: OSNotificationPayload? = null)
