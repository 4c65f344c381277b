/*
 * Robolectric tests of the two settings screens: SettingsActivity, opened while logged out from
 * the member tab, and SegmentedSettingsActivity for the logged-in seed member. Each tap is checked
 * through the intent it starts: a phone call, direct or chooser-wrapped mailto intents, or the
 * class of an account screen. mailTo reads the chooser's inner intent and cuts off the body, so
 * only the address and subject are compared. The account test ends by logging out, which clears
 * the stored user and starts MainActivity.
 */
package br.com.obtevo.jobs

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import br.com.obtevo.R
import br.com.obtevo.golmob.ui.main.MainActivity
import br.com.obtevo.golmob.ui.settings.ChangePasswordActivity
import br.com.obtevo.golmob.ui.settings.EditUserActivity
import br.com.obtevo.golmob.ui.settings.PaymentHistoryActivity
import br.com.obtevo.golmob.ui.settings.SegmentedSettingsActivity
import br.com.obtevo.golmob.ui.settings.SettingsActivity
import br.com.obtevo.golmob.ui.settings.WalletActivity
import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import br.com.obtevo.jobs.Socio.press
import br.com.obtevo.jobs.Socio.startedClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Everything from "&body" on is dropped; !! fails if the chooser carries no inner intent or
     * that intent has no data.
     */
    private fun mailTo() = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString!!.substringBefore("&body")

    @Test
    fun settingsScreenCallsAndMailsTheClub() {
        // ready brings up the server without logging in, so the screen is in its logged-out state.
        Socio.ready()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab3).performClick()
        // The tab's fragment appears only after the main looper runs, and img_settings lives in
        // that fragment.
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.img_settings).performClick()
        assertEquals(SettingsActivity::class.java.name, startedClass())
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The account section stays hidden for a logged-out user.
        assertEquals(View.GONE, s.findViewById<View>(R.id.layout_acount).visibility)
        // CALL_PHONE is granted before the tap, and with it the tap must start ACTION_CALL.
        shadowOf(s.application).grantPermissions(Manifest.permission.CALL_PHONE)
        s.findViewById<View>(R.id.text_fone).performClick()
        val call = started()
        assertEquals(Intent.ACTION_CALL to "tel:0000000000", call.action to call.dataString)
        s.findViewById<View>(R.id.text_mail).performClick()
        // This mail link is started directly, not through a chooser, and its @ is not encoded.
        assertEquals("mailto:contato@sample.example", started().dataString)
        s.findViewById<View>(R.id.text_mail_aix).performClick()
        // Through the chooser the address and subject are percent-encoded, spaces as %20 and ":"
        // as %3A.
        assertEquals("mailto:contact%40sample.example?subject=Fale%20conosco%3A%20EC%20Exemplo", mailTo())
    }

    @Test
    fun accountPageOpensItsScreensAndLogsOut() {
        Socio.login()
        val s = Robolectric.buildActivity(SegmentedSettingsActivity::class.java).setup().get()
        // Clicks one entry and returns the class of the activity it started.
        fun open(id: Int) = s.findViewById<View>(id).performClick().let { startedClass() }
        assertEquals(ChangePasswordActivity::class.java.name, open(R.id.text_password))
        assertEquals(EditUserActivity::class.java.name, open(R.id.text_edit))
        assertEquals(PaymentHistoryActivity::class.java.name, open(R.id.text_payment_history))
        assertEquals(WalletActivity::class.java.name, open(R.id.text_add_card))
        // The change-plan entry is hidden for this member.
        assertEquals(View.GONE, s.findViewById<View>(R.id.text_change_plan).visibility)
        s.findViewById<View>(R.id.text_mail).performClick()
        // The contact mail from the account page has an empty subject.
        assertEquals("mailto:contato%40sample.example?subject=", mailTo())
        s.findViewById<View>(R.id.text_report_problem).performClick()
        // The problem report subject ends with the app name and version in parentheses.
        assertEquals("mailto:support%40sample.example?subject=Problema%20App%20-%20EC%20Exemplo(1.2.0)", mailTo())
        s.findViewById<View>(R.id.text_logout).performClick()
        // Logout needs the dialog's positive button; press also idles the main looper so the
        // listener has run.
        press(DialogInterface.BUTTON_POSITIVE)
        assertNull(SharedPreferencesUtils.getUser(s))
        assertEquals(MainActivity::class.java.name, startedClass())
    }
}
