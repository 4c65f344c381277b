/*
 * Converts dates between the "yyyy-MM-dd" and "dd/MM/yyyy" text formats and checks a birth date
 * for an 18-year minimum age. Every formatter is non-lenient, so impossible days, such as the 30th
 * of February, are rejected instead of rolled over.
 */
package br.com.obtevo.golmob.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class CustomDateUtils {

    companion object {
        /**
         * Null input gives "". Text that does not parse as yyyy-MM-dd throws ParseException to the
         * caller.
         */
        fun convertDate (dateString: String?) : String {
            if (dateString != null) {
                val dateObj = SimpleDateFormat("yyyy-MM-dd").apply { isLenient = false }.parse(dateString)
                return SimpleDateFormat("dd/MM/yyyy").apply { isLenient = false }.format(dateObj)
            } else {
                return ""
            }
        }

        /**
         * Returns true only when the date parses and falls before the moment exactly 18 years ago.
         * Because parsed dates sit at midnight, a birth date exactly 18 years back from today
         * already passes. Null input, bad text and future dates all give false.
         */
        fun isDateValid(dateString: String?) : Boolean {
            if (dateString != null) {
                try {
                    val dateObj = SimpleDateFormat("dd/MM/yyyy").apply { isLenient = false }.parse(dateString)
                    if (dateObj.before(Date())) {
                        val calendar = Calendar.getInstance()
                        calendar.add(Calendar.YEAR,  -18)
                        if (dateObj.before(calendar.time)) return true
                    }
                } catch (e: Exception) {

                }
            }
            return false
        }

        /**
         * The reverse of convertDate, with the same rules: null input gives "", and unparseable
         * text throws.
         */
        fun convertDateToAixFormat (dateString: String?) : String {
            if (dateString != null) {
                val dateObj = SimpleDateFormat("dd/MM/yyyy").apply { isLenient = false }.parse(dateString)
                return SimpleDateFormat("yyyy-MM-dd").apply { isLenient = false }.format(dateObj)
            } else {
                return ""
            }
        }
    }
}
