/*
 * Parses a numeric string and formats it with Brazilian Portuguese symbols and two decimals, e.g.
 * "1234567.5" becomes "123.4567,50". The pattern groups digits in fours. Unparseable input is
 * returned unchanged.
 */
package br.com.obtevo.utils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class CurrencyUtils {
    companion object {

        fun convertToFormattedString( valueString:String): String {

            return try {
                val amount = valueString.toDouble()

                val symbols = DecimalFormatSymbols(Locale("pt", "br"))

                return DecimalFormat("###,####.00",symbols).format(amount)

            }
            catch(e:Exception){
                return valueString
            }


        }

    }
}
