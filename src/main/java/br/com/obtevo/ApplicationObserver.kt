/*
 * Refreshes user data, benefits, push tags and the push ID each time the whole process comes to
 * the foreground, as reported by ProcessLifecycleOwner's ON_START event.
 */
package br.com.obtevo

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import br.com.obtevo.utils.BenefitsUtils
import br.com.obtevo.utils.PushUtils

class ApplicationObserver() : LifecycleObserver {

    /**
     * ON_START here is the process-level event, so moving between the app's own activities does
     * not trigger it again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        val context = App.context
        if (context != null) {
            SharedPreferencesUtils.updateUserData(context)
            BenefitsUtils.updateBenefits(context)
            PushUtils.setTags()
            PushUtils.setID(context)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {

    }

}
