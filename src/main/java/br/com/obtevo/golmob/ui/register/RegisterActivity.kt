/*
 * Drives a registration form: onCreate installs the toolbar, date and keyboard navigation, input
 * masks and a default state selection, then wires the register button to validateFields. The birth
 * date lives in the shared Calendar c. showDatePicker reads it as the dialog's start date and
 * writes the picked date back, and validateFields compares it with the current time. Validation
 * only marks fields with errors and moves focus; it submits nothing.
 */
package br.com.obtevo.golmob.ui.register

import android.app.DatePickerDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import br.com.obtevo.R
import br.com.obtevo.golmob.utils.KeyboardUtils
import br.com.obtevo.golmob.utils.LayoutUtils
import br.com.obtevo.golmob.utils.MaskEditUtil
import kotlinx.android.synthetic.main.activity_register.*
import java.util.Calendar

class RegisterActivity : AppCompatActivity() {
    /**
     * Starts at creation time, so the first picker opens on today; an unpicked date is never after
     * a later "now", leaving only the empty-field checks to catch it.
     */
    val c = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        LayoutUtils.setupToolbar(this, toolbar, "Cadastro", true)
        setNavigation()
        setMasks()
        // Preselects the spinner entry at index 20 rather than leaving the first entry chosen.
        spinner_states.setSelection(20)

        btn_register.setOnClickListener {
            validateFields()
        }
    }

    fun showDatePicker() {
        var year = c.get(Calendar.YEAR)
        var month = c.get(Calendar.MONTH)
        var day = c.get(Calendar.DAY_OF_MONTH)
        // The lambda's year, month and day shadow the locals above, so inside it they are the
        // values the user picked.
        DatePickerDialog(this, DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
            edit_day.setText(day.toString())
            // The picker's month is zero-based; show it as the calendar month
            edit_month.setText((month + 1).toString())
            edit_year.setText(year.toString())
            // Moves focus off the date fields, so focusing one of them again fires its focus
            // listener and reopens the picker.
            edit_password.requestFocus()
            // Stores the zero-based month as the picker gave it; the time of day in c stays
            // unchanged.
            c.set(year, month, day)
        }, year, month, day).show()
    }

    fun setMasks() {
        edit_cpf.addTextChangedListener(MaskEditUtil.mask(edit_cpf, MaskEditUtil.FORMAT_CPF))
        edit_fone.addTextChangedListener(MaskEditUtil.mask(edit_fone, MaskEditUtil.FORMAT_FONE))
        edit_cep.addTextChangedListener(MaskEditUtil.mask(edit_cep, MaskEditUtil.FORMAT_CEP))
    }

    /**
     * Every check runs and each failure overwrites viewToFocus, so the last failing check in code
     * order wins; if both city and email fail, focus goes to email.
     */
    fun validateFields() {
        var viewToFocus: View? = null

        if (TextUtils.isEmpty(edit_city.text)) {
            edit_city.error = ""
            viewToFocus = edit_city
        } else {
            edit_city.error = null
        }
        // Length is taken from the masked text, so any characters the mask inserts count toward
        // the minimum.
        if (edit_cep.text.length < 8) {
            edit_cep.error = ""
            viewToFocus = edit_cep
        } else {
            edit_cep.error = null
        }
        if (TextUtils.isEmpty(edit_complement.text)) {
            edit_complement.error = ""
            viewToFocus = edit_complement
        } else {
            edit_complement.error = null
        }
        if (TextUtils.isEmpty(edit_number.text)) {
            edit_number.error = ""
            viewToFocus = edit_number
        } else {
            edit_number.error = null
        }
        if (edit_adress.text.length < 6) {
            edit_adress.error = ""
            viewToFocus = edit_adress
        } else {
            edit_adress.error = null
        }
        // With both password fields empty this match passes, and the empty-password check below
        // catches it.
        if (!edit_confirm.text.toString().equals(edit_password.text.toString())) {
            edit_confirm.error = ""
            viewToFocus = edit_confirm
        } else {
            edit_confirm.error = null
        }

        if (TextUtils.isEmpty(edit_password.text)) {
            edit_password.error = ""
            viewToFocus = edit_password
        } else {
            edit_password.error = null
        }

        // A date failure never sets viewToFocus, so focus is not sent to the date fields, whose
        // focus listeners would open the picker.
        if (TextUtils.isEmpty(edit_day.text) || TextUtils.isEmpty(edit_month.text) || TextUtils.isEmpty(edit_year.text) || c.after(Calendar.getInstance())) {
            edit_day.error = ""
            edit_month.error = ""
            edit_year.error = ""
        } else {
            edit_day.error = null
            edit_month.error = null
            edit_year.error = null
        }

        if (edit_fone.text.length < 11) {
            edit_fone.error = ""
            viewToFocus = edit_fone
        } else {
            edit_fone.error = null
        }

        if (edit_cpf.text.length < 11) {
            edit_cpf.error = ""
            viewToFocus = edit_cpf
        } else {
            edit_cpf.error = null
        }

        if (TextUtils.isEmpty(edit_card_name.text)) {
            edit_card_name.error = ""
            viewToFocus = edit_card_name
        } else {
            edit_card_name.error = null
        }

        if (TextUtils.isEmpty(edit_email.text) || !Patterns.EMAIL_ADDRESS.matcher(edit_email.text).matches()) {
            edit_email.error = ""
            viewToFocus = edit_email
        } else {
            edit_email.error = null
        }

        // Null when every check passed, in which case nothing further happens.
        viewToFocus?.requestFocus()
    }

    fun setNavigation() {
        // On the Next action, hides the keyboard and opens the state dropdown; returning false
        // lets the default action handling still run.
        edit_city.setOnEditorActionListener({ textView: TextView, action: Int, keyEvent: KeyEvent? ->
            if (action == EditorInfo.IME_ACTION_NEXT) {
                KeyboardUtils.hideSoftKeyboard(this)
                spinner_states.requestFocus()
                spinner_states.performClick()
            }
            false
        })

        // The date fields open the picker both on gaining focus and on click, since a click on an
        // already focused field fires no focus change.
        edit_day.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                showDatePicker()
            }
        }

        edit_day.setOnClickListener {
            showDatePicker()
        }

        edit_month.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                showDatePicker()
            }
        }

        edit_month.setOnClickListener {
            showDatePicker()
        }

        edit_year.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                showDatePicker()
            }
        }

        edit_year.setOnClickListener {
            showDatePicker()
        }

        spinner_states.setOnTouchListener { view, motionEvent ->
            KeyboardUtils.hideSoftKeyboard(this)
            // Returning false leaves the touch unconsumed, so the spinner still opens normally.
            false
        }
    }
}
