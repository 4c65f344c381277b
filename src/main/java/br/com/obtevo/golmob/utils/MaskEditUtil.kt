/*
 * Formats Brazilian document, phone, date and postal-code input by inserting mask literals around
 * the typed characters, and strips those literals back out. The two watcher factories rebuild
 * their EditText on every change: they strip the current text with unmask, refill a '#' pattern,
 * write the result back and put the cursor at the end. The isUpdating flag makes the change event
 * caused by that write only record the digits as old. maskCpf applies the same rebuild once to a
 * plain string.
 */
package br.com.obtevo.golmob.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

object MaskEditUtil {

    val FORMAT_FONE = "(##)#####-####"
    val FORMAT_CPF = "###.###.###-##"
    val FORMAT_CNPJ = "##.###.###/####-##"
    val FORMAT_DATE = "##/##/####"
    val FORMAT_DATE_MONTH_YEAR = "##/####"
    val FORMAT_HOUR = "##:##"
    val FORMAT_CEP = "#####-###"
    val CREDIT_CARD = "####.####.####.######"

    fun mask(ediTxt: EditText, mask: String): TextWatcher {
        return object : TextWatcher {
            /**
             * Set just before setText, so the change event raised by that write is skipped instead
             * of being formatted again.
             */
            var isUpdating: Boolean = false
            /**
             * Digits seen after the last rewrite; comparing against it tells typing from deleting.
             */
            var old = ""

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val str = MaskEditUtil.unmask(s.toString())
                var mascara = ""
                if (isUpdating) {
                    old = str
                    isUpdating = false
                    return
                }
                var i = 0
                for (m in mask.toCharArray()) {
                    // Literals are only inserted while the text grows; on deletion a literal
                    // position takes the next input character instead, so separators drop out.
                    // With FORMAT_DATE, old "1234" and input "12345", the result is "12/34/5".
                    if (m != '#' && str.length > old.length) {
                        mascara += m
                        continue
                    }
                    // Indexing past the last input character throws, which ends the rebuild once
                    // the input runs out.
                    try {
                        mascara += str[i]
                    } catch (e: Exception) {
                        break
                    }

                    i++
                }
                isUpdating = true
                ediTxt.setText(mascara)
                ediTxt.setSelection(mascara.length)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        }
    }

    fun maskCpfCnpj(ediTxt: EditText): TextWatcher {
        return object : TextWatcher {
            var isUpdating: Boolean = false
            var old = ""

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                val str = MaskEditUtil.unmask(s.toString())
                // A CPF has 11 digits, so anything longer is formatted with the CNPJ mask.
                val mask = if (str.length > 11) MaskEditUtil.FORMAT_CNPJ else MaskEditUtil.FORMAT_CPF

                var mascara = ""
                if (isUpdating) {
                    old = str
                    isUpdating = false
                    return
                }
                var i = 0
                for (m in mask.toCharArray()) {
                    if (m != '#' && str.length > old.length) {
                        mascara += m
                        continue
                    }
                    try {
                        mascara += str[i]
                    } catch (e: Exception) {
                        break
                    }

                    i++
                }
                isUpdating = true
                ediTxt.setText(mascara)
                ediTxt.setSelection(mascara.length)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        }
    }

    /**
     * Removes '.', '-', '/', '(', ')', ':' and spaces, so "(11)98765-4321" becomes "11987654321".
     */
    fun unmask(s: String): String {
        var str = s.replace("[.]".toRegex(), "")
        str = str.replace("[-]".toRegex(), "")
        str = str.replace("[/]".toRegex(), "")
        str = str.replace("[(]".toRegex(), "")
        str = str.replace("[ ]".toRegex(), "")
        str = str.replace("[:]".toRegex(), "")
        str = str.replace("[)]".toRegex(), "")
        return str
    }

    fun maskCpf(s: String): String {
        return try {
            val str = MaskEditUtil.unmask(s)
            val mask = if (str.length > 11)
                MaskEditUtil.FORMAT_CNPJ
            else
                MaskEditUtil.FORMAT_CPF

            var mascara = ""
            var i = 0
            for (m in mask.toCharArray()) {
                // Unlike the watchers, a literal is added only while input remains, so there is no
                // trailing separator: "1234567" gives "123.456.7".
                if (m != '#' && i < str.length) {
                    mascara += m
                    continue
                }
                try {
                    mascara += str[i]
                } catch (e: Exception) {
                    break
                }
                i++
            }
            mascara
        } catch (e: Exception) {
            s
        }

    }
}
