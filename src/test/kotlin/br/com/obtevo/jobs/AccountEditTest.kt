/*
 * Exercises the two account screens against the local server, each with a freshly signed-up,
 * logged-in member. The password test walks the form's rejections before its one success, then
 * confirms the new password through the API. The profile test checks the prefilled fields, a CEP
 * lookup that fills the address, an e-mail rejection, and a save that reaches stored user data.
 */
package br.com.obtevo.jobs

import android.app.Activity
import android.widget.EditText
import br.com.obtevo.R
import br.com.obtevo.golmob.ui.settings.ChangePasswordActivity
import br.com.obtevo.golmob.ui.settings.EditUserActivity
import br.com.obtevo.golmob.utils.SharedPreferencesUtils
import br.com.obtevo.idleUntil
import br.com.obtevo.jobs.Socio.toastAfter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountEditTest {

    private fun Activity.edit(id: Int) = findViewById<EditText>(id)

    @Test
    fun changePasswordChecksAndSendsTheNewPassword() {
        val cpf = Socio.signUp()
        Socio.login(cpf)
        val a = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        // Fills the three fields, taps the button and returns toastAfter's result, which each
        // assert compares with the expected message.
        fun change(current: String, new: String, repeat: String) = toastAfter {
            a.edit(R.id.current_password).setText(current)
            a.edit(R.id.edit_password).setText(new)
            a.edit(R.id.repeat_password).setText(repeat)
            a.findViewById<android.view.View>(R.id.btn_change_password).performClick()
        }
        // "nova1" has five characters, one under the limit the message names.
        assertEquals("Sua senha deve conter ao menos 6 caracteres!", change(Socio.PASSWORD, "nova1", "nova1"))
        assertEquals("As senhas devem ser iguais!", change(Socio.PASSWORD, "nova1234", "nova12345"))
        assertEquals("Senha atual incorreta.", change("errada123", "nova1234", "nova1234"))
        // The success case comes last because it changes the password; every earlier case can
        // therefore still give Socio.PASSWORD as the current one.
        assertEquals("Senha alterada com sucesso!", change(Socio.PASSWORD, "nova1234", "nova1234"))
        assertTrue(a.isFinishing)
        // Logging in through the API with the new password shows the change reached the server.
        assertTrue(Socio.api.login(mapOf("login" to cpf, "password" to "nova1234")).execute().isSuccessful)
    }

    @Test
    fun editUserPrefillsLooksUpCepAndSaves() {
        val cpf = Socio.signUp()
        Socio.login(cpf)
        val a = Robolectric.buildActivity(EditUserActivity::class.java).setup().get()
        assertEquals("ana$cpf@mail.example", a.edit(R.id.edit_email).text.toString())
        assertEquals("20/05/1990", a.edit(R.id.edit_birth_date).text.toString())
        assertEquals("(11) 98765-4321", a.edit(R.id.edit_telephone).text.toString())
        a.edit(R.id.edit_cep).setText("20040020")
        // Focus goes to the CEP field and then leaves it for the number field, before the wait
        // below for the looked-up address.
        a.edit(R.id.edit_cep).requestFocus()
        a.edit(R.id.edit_address_number).requestFocus()
        idleUntil { a.edit(R.id.edit_city).text.toString() == "Rio de Janeiro" }
        assertEquals("Avenida Rio Branco" to "RJ", a.edit(R.id.edit_user_address).text.toString() to a.edit(R.id.edit_state).text.toString())
        a.edit(R.id.edit_address_number).setText("156")
        a.edit(R.id.edit_email).setText("ana$cpf@mail")
        val save = a.findViewById<android.view.View>(R.id.btn_save_changes)
        // ana$cpf@mail has nothing after a dot in its domain, and the save is refused with a
        // toast.
        assertEquals("Email inválido!", toastAfter { save.performClick() })
        a.edit(R.id.edit_email).setText("ana.nova$cpf@mail.example")
        assertEquals("Dados alterados com sucesso!", toastAfter { save.performClick() })
        // The save completes later on the looper, so the test waits until stored user data shows
        // the new city before reading the stored e-mail.
        idleUntil { SharedPreferencesUtils.getUserData(Socio.ctx)?.address?.city == "Rio de Janeiro" }
        assertEquals("ana.nova$cpf@mail.example", SharedPreferencesUtils.getUser(Socio.ctx)!!.email)
    }
}
