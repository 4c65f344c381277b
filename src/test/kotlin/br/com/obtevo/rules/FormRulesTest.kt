/*
 * Runs the form validation the screens use against real layouts. form() inflates a layout into a
 * bare activity, type() fills fields by id, and ValidationUtils then checks the activity. Covered:
 * the adult birth-date boundary, and a password error that stays while invalid and clears once
 * valid. Also covered: card and bank-slip field rules, and mask watchers that add separators only
 * while text grows and switch from CPF to CNPJ past a masked CPF's length.
 */
package br.com.obtevo.rules

import android.app.Activity
import android.support.design.widget.TextInputLayout
import android.widget.EditText
import br.com.obtevo.R
import br.com.obtevo.golmob.utils.MaskEditUtil
import br.com.obtevo.golmob.utils.ValidationUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class FormRulesTest {

    /**
     * The theme is set before setContentView so that design-library views in the layout can
     * inflate. create() is enough because validation only reads views.
     */
    private fun form(layout: Int): Activity = Robolectric.buildActivity(Activity::class.java).create().get()
            .apply { setTheme(R.style.AppTheme); setContentView(layout) }

    /**
     * Pairs are applied in order, and later calls overwrite only the fields they name. Each check
     * can therefore change one field from a valid base.
     */
    private fun Activity.type(vararg fields: Pair<Int, String>) = fields.forEach { findViewById<EditText>(it.first).setText(it.second) }

    @Test
    fun userFieldsIncludingAdultBirthDate() {
        val a = form(R.layout.activity_association_user)
        val f = DateTimeFormatter.ofPattern("dd/MM/yyyy")
        // Exactly eighteen years before today passes. One day later is under age and fails.
        val eighteen = LocalDate.now().minusYears(18)
        a.type(R.id.edit_fone to "(11)98765-4321", R.id.edit_email to "ana@mail.example", R.id.edit_name to "Ana",
                R.id.edit_password to "segredo", R.id.edit_date to eighteen.format(f))
        assertTrue(ValidationUtils.validateUser(a, a))
        a.type(R.id.edit_date to eighteen.plusDays(1).format(f))
        assertFalse(ValidationUtils.validateUser(a, a))
        // An impossible calendar date is rejected rather than rolled over into March.
        a.type(R.id.edit_date to "31/02/2000")
        assertFalse(ValidationUtils.validateUser(a, a))
        val password = a.findViewById<TextInputLayout>(R.id.layout_password)
        // This error is set beforehand to see whether validation touches it. A five-character
        // password keeps it, and a six-character one clears it to null.
        password.error = "Senha curta"
        a.type(R.id.edit_date to "01/01/2000", R.id.edit_password to "12345")
        assertFalse(ValidationUtils.validateUser(a, a))
        assertEquals("Senha curta", password.error) // kept on a failing field
        a.type(R.id.edit_password to "123456")
        assertTrue(ValidationUtils.validateUser(a, a))
        assertNull(password.error)
    }

    @Test
    fun cardAndBankSlipFields() {
        val a = form(R.layout.activity_association_paymentform)
        // Values are typed masked, as the screen's watchers would leave them: dots in the card
        // number, MM/yyyy for validity, and a punctuated CPF.
        a.type(R.id.edit_card_number to "4111.1111.1111.1111", R.id.edit_card_name to "ANA", R.id.edit_validity to "12/2030",
                R.id.edit_cvc to "123", R.id.edit_card_cpf to "529.982.247-25")
        assertTrue(ValidationUtils.validateFieldsCreditCard(a))
        a.type(R.id.edit_card_number to "4111.1111.1111.1112")
        assertFalse(ValidationUtils.validateFieldsCreditCard(a))
        a.type(R.id.edit_card_number to "7992.7398.713") // Luhn-valid but shorter than a masked card
        assertFalse(ValidationUtils.validateFieldsCreditCard(a))
        // A two-digit year fails even with a valid card number.
        a.type(R.id.edit_card_number to "4111.1111.1111.1111", R.id.edit_validity to "12/30")
        assertFalse(ValidationUtils.validateFieldsCreditCard(a))

        a.type(R.id.edit_user_address to "Avenida Paulista", R.id.edit_address_number to "1000", R.id.edit_city to "São Paulo",
                R.id.edit_district to "Bela Vista", R.id.edit_state to "SP", R.id.edit_cep to "01310-100")
        assertTrue(ValidationUtils.validateFieldsBoleto(a))
        // The state must be upper case, and the CEP must have all eight digits with its hyphen.
        a.type(R.id.edit_state to "sp")
        assertFalse(ValidationUtils.validateFieldsBoleto(a))
        a.type(R.id.edit_state to "SP", R.id.edit_cep to "01310-10")
        assertFalse(ValidationUtils.validateFieldsBoleto(a))
    }

    @Test
    fun maskWatchersAddSeparatorsOnlyWhileGrowing() {
        val a = RuntimeEnvironment.getApplication()
        val cpf = EditText(a)
        // setText fires the watcher just as typing does, so each call below is one edit.
        cpf.addTextChangedListener(MaskEditUtil.mask(cpf, MaskEditUtil.FORMAT_CPF))
        cpf.setText("1234")
        assertEquals("123.4", cpf.text.toString())
        // A shrinking text gets no separator added back, so the trailing dot is dropped.
        cpf.setText("123.") // the user deleted the 4
        assertEquals("123", cpf.text.toString())
        val doc = EditText(a)
        doc.addTextChangedListener(MaskEditUtil.maskCpfCnpj(doc))
        doc.setText("12345678901")
        assertEquals("123.456.789-01", doc.text.toString())
        // Fifteen characters exceed the fourteen of a masked CPF. The CNPJ pattern is therefore
        // applied to the twelve digits 123456789012, leaving its trailing hyphen.
        doc.setText("123.456.789-012") // longer than a masked CPF: CNPJ mask
        assertEquals("12.345.678/9012-", doc.text.toString())
    }
}
