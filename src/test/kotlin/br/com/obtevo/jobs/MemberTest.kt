/*
 * Robolectric tests of the member tab in MainActivity for three kinds of user: a logged-out
 * visitor, the seeded logged-in member and a freshly signed-up member whose payment is still
 * pending. memberTab builds MainActivity, switches to the third tab and returns the fragment's
 * root view. Each test then checks that view's texts, visibility and started intents. Accounts
 * come from Socio: ready only brings up the server and providers, login also stores credentials
 * and waits until user, plan, data and billing are all cached, and signUp registers a new member
 * through the API before login uses its CPF.
 */
package br.com.obtevo.jobs

import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import br.com.obtevo.R
import br.com.obtevo.golmob.ui.association.plans.PlansActivity
import br.com.obtevo.golmob.ui.login.NewLoginActivity
import br.com.obtevo.golmob.ui.main.MainActivity
import br.com.obtevo.golmob.ui.member.BenefitsActivity
import br.com.obtevo.golmob.ui.settings.EditUserActivity
import br.com.obtevo.golmob.ui.settings.SegmentedSettingsActivity
import br.com.obtevo.idleUntil
import br.com.obtevo.jobs.Socio.press
import br.com.obtevo.jobs.Socio.row
import br.com.obtevo.jobs.Socio.startedClass
import br.com.obtevo.ui.association.user.UserAlertActivity
import br.com.obtevo.utils.BenefitsUtils
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MemberTest {

    /**
     * Returns the activity together with the root view of whatever fragment sits in
     * fragment_container after the third tab is clicked; the double !! fails the test at once if
     * no fragment or view is there.
     */
    private fun memberTab(): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab3).performClick()
        // The tab click commits its fragment through the main looper, so the looper is idled
        // before findFragmentById, or the container would still be empty.
        shadowOf(Looper.getMainLooper()).idle()
        return main to main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.view!!
    }

    @Test
    fun loggedOutOffersJoinLoginAndBenefits() {
        Socio.ready()
        BenefitsUtils.updateBenefits(Socio.ctx)
        // The tab is opened only after the benefits update has made shouldDisplayBenefits true, so
        // the tab is built with that state already stored.
        idleUntil { BenefitsUtils.shouldDisplayBenefits(Socio.ctx) }
        val (_, v) = memberTab()
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.include_member_not_logged).visibility)
        v.findViewById<View>(R.id.btn_enter).performClick()
        assertEquals(PlansActivity::class.java.name, startedClass())
        v.findViewById<View>(R.id.btn_register).performClick()
        // The whole intent is kept, not just its class, so the "next" extra can be checked as
        // well.
        val login = started()
        assertEquals(NewLoginActivity::class.java.name, login.component!!.className)
        assertEquals("back", login.getStringExtra("next"))
        v.findViewById<View>(R.id.btn_benefits).performClick()
        assertEquals(BenefitsActivity::class.java.name, startedClass())
        // BenefitsActivity is built from scratch rather than from the started intent; its list
        // rows are bound directly through the adapter by Socio's row helper, so no layout pass is
        // needed.
        val list = Robolectric.buildActivity(BenefitsActivity::class.java).setup().get()
                .findViewById<RecyclerView>(R.id.recyclerview_benefits)
        assertTrue(list.row(0).text(R.id.benefits_text).contains("50% de desconto nos ingressos"))
        assertTrue(list.row(1).text(R.id.benefits_text).contains("Farmácia Modelo"))
    }

    /**
     * NATIVE graphics mode makes Robolectric draw real pixels into the bitmap, which the QR decode
     * below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun memberCardShowsQrCodeOfTheCardNumber() {
        Socio.login()
        val (main, v) = memberTab()
        assertEquals("João da Silva Exemplo", v.text(R.id.text_name))
        assertEquals("CPF: 529.982.247-25", v.text(R.id.text_cpf))
        assertEquals("Sócio Ouro", v.text(R.id.text_plan))
        assertEquals(View.GONE, v.findViewById<View>(R.id.text_invalid_qr).visibility)
        // FLAG_SECURE is tested with a bitwise and, so any other window flags may be set as well.
        assertTrue(main.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        val qr = v.findViewById<android.widget.ImageView>(R.id.img_qrcode)
        // Each poll advances the main looper by 100 ms before checking, so any delayed work that
        // sets the QR image gets to run.
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); qr.drawable is BitmapDrawable }
        val bmp = (qr.drawable as BitmapDrawable).bitmap
        // getPixels fills the array row by row, with the bitmap width as the stride, in the ARGB
        // int layout that RGBLuminanceSource takes.
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        // ZXing turns the pixels into luminance, binarizes them and decodes the QR code; if no
        // code is found, decode throws and the test fails instead of comparing text.
        assertEquals("0042000301", QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))).text)
        // Opening the seeded member's card must not pop up any dialog; the pending-member test
        // below relies on one.
        assertNull(ShadowDialog.getLatestDialog())
        v.findViewById<View>(R.id.img_info).performClick()
        val info = started()
        assertEquals(UserAlertActivity::class.java.name, info.component!!.className)
        // The alert screen is built from the intent the info button started, so it receives that
        // intent's extras.
        val alert = Robolectric.buildActivity(UserAlertActivity::class.java, info).setup().get()
        idleUntil { alert.findViewById<TextView>(R.id.top).text.toString() == "Sócio Ouro" }
        v.findViewById<View>(R.id.img_settings_logged).performClick()
        assertEquals(SegmentedSettingsActivity::class.java.name, startedClass())
    }

    @Test
    fun pendingMemberSeesStatusTextAndEmailDialog() {
        // signUp's defaults pick payment plan 111 and plan id 111 / 10 = 11, and the mail becomes
        // "contato+<cpf>@mail.example"; login then uses the returned CPF with the default
        // password.
        Socio.login(Socio.signUp(mail = "contato+"))
        val (_, v) = memberTab()
        assertEquals("Pagamentos em Carta\u0303o de Cre\u0301dito demoram ate\u0301 10 minutos para liberar a carteirinha.",
                v.text(R.id.text_invalid_qr))
        // A dimmed QR image is checked with an exact float comparison against 0.35.
        assertEquals(0.35f, v.findViewById<View>(R.id.img_qrcode).alpha)
        // press clicks the positive button of the latest dialog and then idles the main looper, so
        // the listener's startActivity has already run when started() reads it.
        press(DialogInterface.BUTTON_POSITIVE)
        val edit = started()
        assertEquals(EditUserActivity::class.java.name, edit.component!!.className)
        assertTrue(edit.getBooleanExtra("SHOULD_HIDE_EMAIL", false))
    }
}
