/*
 * Robolectric tests of the registration form's input masks, date picker and field checks, and of
 * the terms screen's title. Values are typed with UserSteps.fill, which focuses each field before
 * setting its text. The date comes from the DatePickerDialog that clicking the day field opens,
 * and the register click is checked only through the error state left on the fields.
 */
package br.com.obtevo.jobs

import android.app.DatePickerDialog
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.widget.EditText
import br.com.obtevo.R
import br.com.obtevo.golmob.ui.association.TermsActivity
import br.com.obtevo.golmob.ui.register.RegisterActivity
import br.com.obtevo.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RegisterTermsTest {

    @Test
    fun registerMasksPicksDateAndChecksFields() = UserSteps.run {
        val reg = Robolectric.buildActivity(RegisterActivity::class.java, Intent(app, RegisterActivity::class.java)).setup().get()
        // An email without "@" is typed on purpose so that it fails the check on register.
        fill(reg, R.id.edit_email, "sem-arroba")
        fill(reg, R.id.edit_card_name, "Torcedor Teste")
        fill(reg, R.id.edit_cpf, "52998224725")
        fill(reg, R.id.edit_fone, "11987654321")
        fill(reg, R.id.edit_cep, "01310100")
        // The raw 11 digits are masked as they are typed: "52998224725" becomes "529.982.247-25".
        assertEquals("529.982.247-25", reg.text(R.id.edit_cpf))
        assertEquals("(11)98765-4321", reg.text(R.id.edit_fone))
        assertEquals("01310-100", reg.text(R.id.edit_cep))
        click(reg, R.id.edit_day)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from zero, so month 4 is shown as "5".
        picker.updateDate(1990, 4, 20)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        // The picked date reaches the fields asynchronously, so the test waits until the year
        // field is no longer empty.
        idleUntil { reg.text(R.id.edit_year) != "" }
        assertEquals(listOf("20", "5", "1990"), listOf(R.id.edit_day, R.id.edit_month, R.id.edit_year).map { reg.text(it) })
        fill(reg, R.id.edit_password, "segredo1")
        // A password and confirmation that differ, so the confirmation field gets an error.
        fill(reg, R.id.edit_confirm, "outra123")
        click(reg, R.id.btn_register)
        val field = { id: Int -> reg.findViewById<EditText>(id) }
        assertNotNull(field(R.id.edit_confirm).error)
        assertNull(field(R.id.edit_cpf).error)
        assertNull(field(R.id.edit_day).error)
        assertNotNull(field(R.id.edit_email).error)
        // The confirmation field also has an error, yet focus is expected on the email field.
        assertTrue(field(R.id.edit_email).hasFocus())
    }

    @Test
    fun termsScreenOpens() {
        // The terms screen is built from an explicit intent with no extras.
        val terms = Robolectric.buildActivity(TermsActivity::class.java, Intent(UserSteps.app, TermsActivity::class.java)).setup().get()
        // supportActionBar exists only on AppCompatActivity, hence the cast.
        assertEquals("TERMOS DE USO", (terms as AppCompatActivity).supportActionBar!!.title)
    }
}
