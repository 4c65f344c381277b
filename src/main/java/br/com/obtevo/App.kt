/*
 * Holds a process-wide reference to the Application and, at process start, sets up Crashlytics
 * through Fabric and OneSignal push with its open and receive handlers, then registers
 * ApplicationObserver on the process lifecycle. The companion exposes the stored instance so code
 * without a Context can still reach one.
 */
package br.com.obtevo

import android.app.Application
import android.arch.lifecycle.ProcessLifecycleOwner
import android.content.Context

import br.com.obtevo.golmob.onesignal.NotificationOpenedHandler
import br.com.obtevo.golmob.onesignal.NotificationReceivedHandler

import com.crashlytics.android.Crashlytics
import com.onesignal.OneSignal

import io.fabric.sdk.android.Fabric

class App : Application() {

    companion object {

        private var sApplication: Application? = null

        /**
         * Throws NullPointerException if read before onCreate has stored the instance.
         */
        val context: Context
            get() = application!!.applicationContext

        val application: Application?
            get() = sApplication
    }

    override fun onCreate() {
        super.onCreate()
        // Stored first so that App.context works for any code run by the setup calls below.
        sApplication = this

        val context: Context = this
        Fabric.with(context, Crashlytics())
        OneSignal.startInit(context)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(NotificationOpenedHandler(context))
                .setNotificationReceivedHandler(NotificationReceivedHandler(context))
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init()

        val processLifecycleOwner = ProcessLifecycleOwner.get()
        processLifecycleOwner.lifecycle.addObserver(ApplicationObserver())
    }

}
