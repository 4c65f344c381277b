/*
 * Sends analytics to two backends. trackScreen and trackAction fan each call out to Fabric Answers
 * and to Firebase Analytics. The remaining public methods talk to Firebase only. The class keeps
 * no state: each Firebase method fetches the FirebaseAnalytics instance from the activity it is
 * given, so every method can be called on its own and in any order.
 */
package br.com.obtevo.golmob.utils

import android.app.Activity
import android.os.Bundle
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.crashlytics.android.answers.CustomEvent
import com.google.firebase.analytics.FirebaseAnalytics

class AnaliticsUtils {

    companion object {
        /**
         * The Fabric call runs before the Firebase one. Neither depends on the other, and both
         * receive the same screen name.
         */
        fun trackScreen (activity: Activity, screenName: String) {
            logScreenFabricView(screenName)
            logScreenFirebase(activity, screenName)
        }

        fun trackAction(activity: Activity, actionName: String) {
            logActionFabric(actionName)
            logActionFirebase(activity, actionName)
        }

        /**
         * The screen name fills both the content id and the content name, with the fixed type
         * "View". Two screens with the same name are therefore counted as one.
         */
        private fun logScreenFabricView(screenName: String) {
            val event = ContentViewEvent()
            event.putContentId(screenName)
            event.putContentName(screenName)
            event.putContentType("View")
            Answers.getInstance().logContentView(event)
        }

        /**
         * The custom event is named after the action itself and carries no attributes, so each
         * distinct action string becomes its own event in Answers.
         */
        private fun logActionFabric(actionName: String) {
            val event = CustomEvent(actionName)
            Answers.getInstance().logCustom(event)
        }

        /**
         * The class-override argument is null, so Firebase records the activity's own class next
         * to the given screen name. This method is public and can be used alone for Firebase-only
         * screen tracking.
         */
        fun logScreenFirebase(activity: Activity, screenName: String) {
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            // Log Screen
            mFirebaseAnalytics.setCurrentScreen(activity, screenName, null)
        }

        /**
         * All actions share the single SELECT_CONTENT event name. The action string goes into both
         * ITEM_ID and ITEM_NAME, so actions are told apart only by those parameters.
         */
        fun logActionFirebase(activity: Activity, actionName: String) {
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            // Log Action
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.ITEM_ID, actionName)
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, actionName)
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
        }

        /**
         * Firebase keeps a user property once it is set, so this value stays attached to the
         * user's later events until it is set again. It is passed as a string, not a boolean.
         */
        fun logUserLoggedProperty (activity: Activity,isLogged: String ) {
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            mFirebaseAnalytics.setUserProperty("user_logged_in", isLogged)
        }

        /**
         * This and the following funnel methods each log one fixed event name with no parameters.
         * Nothing here records which steps already ran, so the callers alone decide the order of
         * the funnel.
         */
        fun trackSignupFunnelBegin(activity: Activity) {
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            // Log Action
            mFirebaseAnalytics.logEvent("af_choose_plan", null)
        }

        fun trackSignupFunnelPlan(activity: Activity) {
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            // Log Action
            mFirebaseAnalytics.logEvent("af_user_data", null)
        }

        fun trackSignupFunnelUserDataBoleto(activity: Activity) {
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            // Log Action
            mFirebaseAnalytics.logEvent("af_boleto_data", null)
        }

        fun trackSignupFunnelUserDataCreditCard(activity: Activity) {
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            // Log Action
            mFirebaseAnalytics.logEvent("af_credit_card_data", null)
        }

        fun trackSignupFunnelBoleto(activity: Activity) {
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            // Log Action
            mFirebaseAnalytics.logEvent("af_boleto_success", null)
        }

        fun trackSignupFunnelCreditCard(activity: Activity) {
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            // Log Action
            mFirebaseAnalytics.logEvent("af_credit_card_success", null)
        }
    }

}
