// Stand-in for OneSignal's SDK (com.onesignal, not served here): keeps what the app hands it; sends nothing.
package com.onesignal

import android.content.Context

object OneSignal {

    enum class OSInFocusDisplayOption { None, InAppAlert, Notification }

    interface NotificationOpenedHandler {
        fun notificationOpened(result: OSNotificationOpenResult?)
    }

    interface NotificationReceivedHandler {
        fun notificationReceived(notification: OSNotification?)
    }

    /** What init() stored; a test may read or reset these. */
    @JvmField
    var context: Context? = null
    @JvmField
    var initialized = false
    @JvmField
    var inFocusDisplayOption: OSInFocusDisplayOption? = null
    @JvmField
    var notificationOpenedHandler: NotificationOpenedHandler? = null
    @JvmField
    var notificationReceivedHandler: NotificationReceivedHandler? = null
    @JvmField
    var unsubscribeWhenNotificationsAreDisabled = false
    @JvmField
    var externalUserId: String? = null
    @JvmField
    val tags: MutableMap<String, String> = LinkedHashMap()

    class Builder internal constructor(private val context: Context) {
        private var displayOption: OSInFocusDisplayOption? = null
        private var openedHandler: NotificationOpenedHandler? = null
        private var receivedHandler: NotificationReceivedHandler? = null
        private var unsubscribe = false

        fun inFocusDisplaying(option: OSInFocusDisplayOption) = apply { displayOption = option }
        fun setNotificationOpenedHandler(handler: NotificationOpenedHandler?) = apply { openedHandler = handler }
        fun setNotificationReceivedHandler(handler: NotificationReceivedHandler?) = apply { receivedHandler = handler }
        fun unsubscribeWhenNotificationsAreDisabled(set: Boolean) = apply { unsubscribe = set }

        // Here init only copies the builder's settings into the fields above, while the SDK also
        // reads the app id from the manifest and registers the device.
        fun init() {
            OneSignal.context = context
            inFocusDisplayOption = displayOption
            notificationOpenedHandler = openedHandler
            notificationReceivedHandler = receivedHandler
            unsubscribeWhenNotificationsAreDisabled = unsubscribe
            initialized = true
        }
    }

    @JvmStatic
    fun startInit(context: Context): Builder = Builder(context)

    @JvmStatic
    fun setExternalUserId(externalId: String) {
        externalUserId = externalId
    }

    @JvmStatic
    fun removeExternalUserId() {
        externalUserId = null
    }

    @JvmStatic
    fun sendTag(key: String, value: String) {
        tags[key] = value
    }

    @JvmStatic
    fun deleteTags(keys: Collection<String>) {
        keys.forEach { tags.remove(it) }
    }
}
