// Stand-in for OneSignal's OSNotificationPayload (not served here): the custom data the sender attached.
package com.onesignal

import org.json.JSONObject

class OSNotificationPayload(@JvmField var additionalData: JSONObject? = null)
