/*
 * Checks that coming to the foreground logs in again with stored credentials. It also checks that
 * the stored user, plan, billing, user data and benefits are refreshed, and that OneSignal gets
 * the user id. A refresh made while offline then fails and leaves what is stored in place.
 */
package br.com.obtevo.jobs

import br.com.obtevo.ApplicationObserver
import br.com.obtevo.awaitServer
import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import br.com.obtevo.idleUntil
import br.com.obtevo.offline
import br.com.obtevo.utils.BenefitsUtils
import com.onesignal.OneSignal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ForegroundRefreshTest {

    @Test
    fun foregroundLogsInAgainAndRefreshesStoredData() {
        awaitServer()
        val app = RuntimeEnvironment.getApplication()
        SharedPreferencesUtils.putUserLoginData(app, "52998224725", "exemplo123")
        // Cleared first, so the final id check shows that onForeground set it.
        OneSignal.externalUserId = null
        // Called directly rather than through a lifecycle event.
        ApplicationObserver().onForeground()
        // The four stores fill from separate replies, so the wait covers all of them.
        idleUntil {
            SharedPreferencesUtils.getUserPlan(app) != null && SharedPreferencesUtils.getUserBillingData(app) != null &&
                    SharedPreferencesUtils.getUserData(app) != null && BenefitsUtils.getBenefits(app) != null
        }
        assertEquals(5001L, SharedPreferencesUtils.getUser(app)!!.id)
        assertTrue(SharedPreferencesUtils.getToken(app).isNotEmpty())
        assertEquals("Sócio Ouro", SharedPreferencesUtils.getUserPlan(app)!!.plan.name)
        assertEquals("1985-03-14", SharedPreferencesUtils.getUserData(app)!!.birthDate)
        assertTrue(SharedPreferencesUtils.getUserBillingData(app)!!.billings!!.any { it.id == 80001L })
        assertTrue(BenefitsUtils.getBenefits(app)!!.contains("Benefícios do sócio"))
        assertEquals("5001", OneSignal.externalUserId)
        offline {
            SharedPreferencesUtils.updateUserData(app, true)
            // Exactly three failures are expected under the tag ninja before the stored data is
            // checked again.
            idleUntil { ShadowLog.getLogsForTag("ninja").count { it.msg == "onFailure" } == 3 }
        }
        assertEquals(5001L, SharedPreferencesUtils.getUser(app)!!.id)
        assertEquals("Sócio Ouro", SharedPreferencesUtils.getUserPlan(app)!!.plan.name)
    }
}
