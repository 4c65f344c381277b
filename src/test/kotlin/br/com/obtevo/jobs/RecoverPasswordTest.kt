/*
 * A Robolectric test of password recovery in three cases: a known email gets a recovery mail, an
 * unknown email gets an error dialog, and the "not my email" path mails the club. The recover
 * screen is first reached from the second login screen, so it gets that screen's email. A second
 * RecoverPassActivity is built directly with an unknown address. Server calls are awaited by
 * polling the activity state, the toast and the latest dialog.
 */
package br.com.obtevo.jobs

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.widget.TextView
import br.com.obtevo.R
import br.com.obtevo.awaitServer
import br.com.obtevo.golmob.ui.login.NewLoginSecondActivity
import br.com.obtevo.golmob.ui.recoverPass.RecoverPassActivity
import br.com.obtevo.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RecoverPasswordTest {

    @Test
    fun recoverPasswordSendsMailOrShowsErrorOrMailsTheClub() = UserSteps.run {
        awaitServer()
        // The login screen needs both the cpf and the email extras; the recover screen it opens
        // shows that email.
        val login = Robolectric.buildActivity(NewLoginSecondActivity::class.java, Intent(app, NewLoginSecondActivity::class.java)
                .putExtra("cpf", "529.982.247-25").putExtra("email", "joao.exemplo@mail.example")).setup().get()
        click(login, R.id.text_lost_password)
        val recover = open(RecoverPassActivity::class.java)
        assertEquals("Enviaremos as instruções de recuperação de senha para o email j******o@mail.example.",
                recover.text(R.id.text_recover_password))
        click(recover, R.id.btn_recover)
        // Success is seen as the screen finishing, and the toast is read only after that.
        idleUntil { recover.isFinishing }
        assertEquals("Enviado email para recuperação de senha", ShadowToast.getTextOfLatestToast())

        val unknown = Robolectric.buildActivity(RecoverPassActivity::class.java, Intent(app, RecoverPassActivity::class.java)
                .putExtra("email", "ninguem@mail.example")).setup().get()
        click(unknown, R.id.btn_recover)
        idleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val error = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog text is read through the platform android.R.id.message view.
        assertEquals("E-mail não encontrado em nossa base de dados.", error.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The error dialog is dismissed before the next click, which opens a new dialog that then
        // becomes the latest one.
        error.dismiss()

        // The neutral button of the dialog this opens starts a chooser around an ACTION_SENDTO
        // mail intent.
        click(unknown, R.id.txt_not_my_email)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        val mail = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // Inside the mailto URI the @ is encoded as %40, and only the start of the encoded subject
        // is checked.
        assertTrue(mail.data.toString().startsWith("mailto:contato%40sample.example?subject=Recupera"))
    }
}
