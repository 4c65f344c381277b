/*
 * Keeps the push service's external user id and tags in step with the user and plan stored
 * locally.
 */
package br.com.obtevo.utils

import android.content.Context

import br.com.obtevo.App
import br.com.obtevo.golmob.utils.SharedPreferencesUtils

import com.onesignal.OneSignal

class PushUtils {

    companion object {

        /**
         * With no stored user, the external id is removed so pushes stop targeting the previous
         * account.
         */
        fun setID(context:Context){
            val user = SharedPreferencesUtils.getUser(context)

            if (user != null) {
                OneSignal.setExternalUserId(user.id.toString())
            }
            else {
                OneSignal.removeExternalUserId()
            }
        }


        /**
         * Reads the stored plan through the application-wide context rather than a caller's
         * context.
         */
        fun setTags() {
            val tagList= mutableListOf<String>()
            tagList.add("userIsBoleto")
            tagList.add("userOverdue")
            // Clears both plan tags first, so a logged-out user or a failed update does not keep
            // stale values.
            OneSignal.deleteTags(tagList)

            try {

                val context = App.context
                val usrCurrentPlan = SharedPreferencesUtils.getUserPlan(context)

                if (usrCurrentPlan != null && usrCurrentPlan.plan != null) {
                    // Any status other than "EM_DIA", including null, marks the user as overdue.
                    if (usrCurrentPlan.paymentStatus != "EM_DIA") {
                        OneSignal.sendTag("userOverdue", "true")
                    }
                    else {
                        OneSignal.sendTag("userOverdue", "false")
                    }

                    // Payment types containing "BANKSLIP" flag the user as paying by boleto.
                    if (usrCurrentPlan.paymentPlan.paymentType.contains("BANKSLIP")) {
                        OneSignal.sendTag("userIsBoleto", "true")

                    }
                    else {
                        OneSignal.sendTag("userIsBoleto", "false")
                    }

                    OneSignal.sendTag("userLogged", "true")
                }
                else {
                    OneSignal.sendTag("userLogged", "false")

                }
            }
            catch (e:Exception){}
        }
    }
}
