/*
 * Checks the main screen's bottom tabs and the extras it reacts to at launch. The first test
 * follows the toolbar's title and visibility, and the settings icon, across the tabs. The second
 * launches with push and PAYMENT extras, before and after a user is stored, and checks which
 * screen each extra starts.
 */
package br.com.obtevo.jobs

import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.view.View
import br.com.obtevo.R
import br.com.obtevo.golmob.models.golmob.LoginRes
import br.com.obtevo.golmob.ui.main.MainActivity
import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Test
    fun tabsShowTheirScreensAndToolbars() {
        val main = launchMain()
        val menu = main.findViewById<BottomNavigationView>(R.id.navigation).menu
        assertEquals(listOf("Home", "Notícias", "Sócio", "Campeonatos"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        val toolbar = main.findViewById<View>(R.id.toolbar)
        // The toolbar is hidden on the home tab and shown on the other tabs checked here.
        assertEquals(View.GONE, toolbar.visibility)
        main.tab(R.id.tab2)
        assertEquals(View.VISIBLE, toolbar.visibility)
        assertEquals("NOTÍCIAS", main.text(R.id.toolbar_title))
        main.tab(R.id.tab4)
        assertEquals("CAMPEONATOS", main.text(R.id.toolbar_title))
        // The settings icon is hidden on Championships; on Sócio it is tapped and opens
        // SettingsActivity.
        assertEquals(View.GONE, main.findViewById<View>(R.id.img_settings).visibility)
        main.tab(R.id.tab3)
        assertEquals("SÓCIO", main.text(R.id.toolbar_title))
        main.findViewById<View>(R.id.img_settings).performClick()
        assertEquals("SettingsActivity", started().screen())
        main.tab(R.id.tab1)
        assertEquals(View.GONE, toolbar.visibility)
    }

    @Test
    fun extrasOpenNotificationsOrPaymentScreens() {
        val app = RuntimeEnvironment.getApplication()
        fun open(vararg extras: Pair<String, String>) =
                launchMain(Intent(app, MainActivity::class.java).apply { extras.forEach { putExtra(it.first, it.second) } })
        // With push set, notifications open even though PAYMENT is also set.
        open("push" to "1", "PAYMENT" to "boleto")
        assertEquals("NotificationsActivity", started().screen())
        // PAYMENT=boleto alone starts nothing at this point, while no user is stored.
        assertNull(shadowOf(open("PAYMENT" to "boleto")).nextStartedActivity)
        // Stores a minimal user so the later extras run logged in; the third tab then reads
        // Carteirinha.
        SharedPreferencesUtils.putUser(app, Gson().fromJson("{\"id\":5001,\"name\":\"João da Silva Exemplo\"}", LoginRes::class.java))
        val main = open("PAYMENT" to "confirmed")
        assertEquals("PaymentHistoryActivity", started().screen())
        assertEquals("Carteirinha", main.findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(2).title.toString())
        open("PAYMENT" to "credit_card")
        assertEquals("WalletActivity", started().screen())
    }
}
