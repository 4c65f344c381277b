/*
 * Checks Brazilian CPF numbers and the fields of a registration form, a card payment form and a
 * boleto address form, read from the Activity by view id. Each form check runs every test instead
 * of stopping at the first failure. It clears the TextInputLayout error of each field that passes,
 * leaves failing fields untouched, and returns true only if all tests pass. validateUser also
 * swaps the register button background to match the result. Length thresholds compare the
 * displayed text, so separators count toward them.
 */
package br.com.obtevo.golmob.utils

import android.app.Activity
import android.content.Context
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.content.ContextCompat
import android.util.Patterns
import android.widget.Button
import android.widget.EditText

import br.com.obtevo.R

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.InputMismatchException

class ValidationUtils {
    companion object {

        /**
         * The 27 two-letter uppercase state codes accepted by validateFieldsBoleto; matching is
         * exact, so "sp" fails.
         */
        val states = arrayOf("AC", "AL", "AP", "AM", "BA", "CE", "DF", "ES", "GO", "MA", "MT", "MS", "MG", "PA", "PB", "PR", "PE", "PI", "RJ", "RN", "RS", "RO", "RR", "SC", "SP", "SE", "TO")

        /**
         * Only '.' and '-' are stripped before checking, so any other separator makes the length
         * test fail.
         */
        fun validateCPF(cpf: String): Boolean {

            // CPFs formados por um único dígito repetido, ou sem 11 dígitos, são inválidos.
            val c = cpf.replace(".", "").replace("-", "")
            if (c == "00000000000"
                    || c == "11111111111"
                    || c == "22222222222"
                    || c == "33333333333"
                    || c == "44444444444"
                    || c == "55555555555"
                    || c == "66666666666"
                    || c == "77777777777"
                    || c == "88888888888"
                    || c == "99999999999" || c.length != 11) {
                return false
            } else
                try {
                    var sm: Int
                    var peso: Int
                    var dig10: Char
                    var dig11: Char

                    // Calculo do 1º Digito Verificador
                    sm = 0
                    peso = 10
                    // First check digit: the first nine digits are weighted 10 down to 2. For
                    // 111.444.777-35 the sum is 162.
                    for (i in 0..8) {
                        // Converte o i-ésimo caractere do CPF em um número:
                        // por exemplo, transforma o caractere '0' no inteiro 0
                        // (48 eh a posição de '0' na tabela ASCII)
                        val num = c[i].toInt() - 48
                        sm = sm + num * peso
                        peso = peso - 1
                    }

                    // sm % 11 is 0..10, so r is 1..11, and remainders 0 and 1 give a check digit
                    // of 0. For 162, 162 % 11 = 8 and r = 3.
                    var r = 11 - sm % 11
                    if (r == 10 || r == 11)
                        dig10 = '0'
                    else
                        dig10 = (r + 48).toChar() // converte no respectivo caractere numérico

                    // Calculo do 2º Digito Verificador
                    sm = 0
                    peso = 11
                    // Second check digit: the first ten digits, including the first check digit,
                    // are weighted 11 down to 2. The example gives 204, remainder 6 and r = 5, so
                    // 11144477735 is valid.
                    for (i in 0..9) {
                        // Converte o i-ésimo caractere do CPF em um número:
                        // por exemplo, transforma o caractere '0' no inteiro 0
                        // (48 eh a posição de '0' na tabela ASCII)
                        val num = c[i].toInt() - 48
                        sm = sm + num * peso
                        peso = peso - 1
                    }

                    r = 11 - sm % 11
                    if (r == 10 || r == 11)
                        dig11 = '0'
                    else
                        dig11 = (r + 48).toChar()

                    // Verifica se os dígitos calculados conferem com os dígitos informados.
                    if (dig10 == c[9] && dig11 == c[10])
                        return true
                    else
                        return false
                } catch (erro: InputMismatchException) {
                    return false
                }
        }

        /**
         * Registration form check covering phone, email, birth date, name and password.
         */
        fun validateUser(view: Activity, context: Context): Boolean {
            var isValid = true
            if (view.findViewById<TextInputEditText>(R.id.edit_fone).text.length >= 12) {
                view.findViewById<TextInputLayout>(R.id.layout_fone).error = null
            } else
                isValid = false
            if (Patterns.EMAIL_ADDRESS.matcher(view.findViewById<TextInputEditText>(R.id.edit_email).text).matches()) {
                view.findViewById<TextInputLayout>(R.id.layout_email).error = null
            } else
                isValid = false

            if (view.findViewById<TextInputEditText>(R.id.edit_date).text.length >= 10) {

                try {
                    // Non-lenient parsing rejects impossible dates such as 31/02/2000 with a
                    // ParseException, which counts as invalid.
                    val sdf = SimpleDateFormat("dd/MM/yyyy")
                    sdf.isLenient = false

                    val date = sdf.parse(view.findViewById<TextInputEditText>(R.id.edit_date).text.toString())

                    val limite = Calendar.getInstance()
                    // The birth date must be no later than this instant 18 years ago; the parsed
                    // date is at midnight, so someone turning 18 today passes.
                    limite.add(Calendar.YEAR, -18)
                    if (!date.after(limite.getTime())) {
                        view.findViewById<TextInputLayout>(R.id.layout_date).error = null
                    } else {
                        isValid = false
                    }
                } catch (e: ParseException) {
                    isValid = false
                }

            } else
                isValid = false

            // Blank means empty or whitespace only.
            if (view.findViewById<TextInputEditText>(R.id.edit_name).text.isBlank()) {
                isValid = false
            } else
                view.findViewById<TextInputEditText>(R.id.edit_name).error = null
            if (view.findViewById<TextInputEditText>(R.id.edit_password).text.length >= 6) {
                view.findViewById<TextInputLayout>(R.id.layout_password).error = null
            } else
                isValid = false

            // The drawable is set on every call, whether or not the result changed.
            if (isValid) {
                view.findViewById<Button>(R.id.btn_register).background = ContextCompat.getDrawable(context,
                        R.drawable.btn_shape_1_on)
            } else {
                view.findViewById<Button>(R.id.btn_register).background = ContextCompat.getDrawable(context,
                        R.drawable.btn_shape_1_off)
            }

            return isValid
        }

        /**
         * Card payment form check; the card number must also pass
         * CreditCardUtils.validateCardNumber.
         */
        fun validateFieldsCreditCard(view: Activity): Boolean {
            var isValid = true

            if (view.findViewById<EditText>(R.id.edit_card_number).text.length >= 17 &&
                    CreditCardUtils.validateCardNumber(
                            view.findViewById<EditText>(R.id.edit_card_number).text.toString())) {
                view.findViewById<TextInputLayout>(R.id.layout_card_number).error = null
            } else
                isValid = false


            if (view.findViewById<EditText>(R.id.edit_card_name).text.isBlank())
                isValid = false
            else
                view.findViewById<TextInputLayout>(R.id.layout_card_name).error = null

            // 7 is the length of the FORMAT_DATE_MONTH_YEAR pattern "##/####".
            if (view.findViewById<EditText>(R.id.edit_validity).text.length >= 7) {
                view.findViewById<TextInputLayout>(R.id.layout_validity).error = null
            } else
                isValid = false

            if (view.findViewById<EditText>(R.id.edit_cvc).text.length >= 3) {
                view.findViewById<TextInputLayout>(R.id.layout_cvc).error = null
            } else
                isValid = false

            // 14 is the length of a fully masked FORMAT_CPF value; the digits are not run through
            // validateCPF here.
            if (view.findViewById<EditText>(R.id.edit_card_cpf).text.length >= 14) {
                view.findViewById<TextInputLayout>(R.id.layout_card_cpf).error = null
            } else
                isValid = false

            return isValid
        }

        /**
         * Boleto address form check covering street, number, city, district, state and CEP.
         */
        fun validateFieldsBoleto(view: Activity): Boolean {
            var isValid = true

            if (view.findViewById<EditText>(R.id.edit_user_address).text.isBlank())
                isValid = false
            else
                view.findViewById<TextInputLayout>(R.id.layout_user_address).error = null

            if (view.findViewById<EditText>(R.id.edit_address_number).text.isBlank())
                isValid = false
            else
                view.findViewById<TextInputLayout>(R.id.layout_address_number).error = null

            if (view.findViewById<EditText>(R.id.edit_city).text.isBlank())
                isValid = false
            else
                view.findViewById<TextInputLayout>(R.id.layout_city).error = null

            if (view.findViewById<EditText>(R.id.edit_district).text.isBlank())
                isValid = false
            else
                view.findViewById<TextInputLayout>(R.id.layout_district).error = null

            // The state must be one of the codes in states, compared case-sensitively and without
            // trimming.
            if (view.findViewById<EditText>(R.id.edit_state).text.isBlank() || !states.contains(view.findViewById<EditText>(R.id.edit_state).text.toString()))
                isValid = false
            else
                view.findViewById<TextInputLayout>(R.id.layout_state).error = null

            // 9 is the length of a full FORMAT_CEP value such as 12345-678.
            if (view.findViewById<EditText>(R.id.edit_cep).text.length >= 9)
                view.findViewById<TextInputLayout>(R.id.layout_cep).error = null
            else
                isValid = false

            return isValid
        }
    }
}
