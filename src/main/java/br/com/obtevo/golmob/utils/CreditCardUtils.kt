/*
 * Detects a card brand from the number's leading digits and checks the number with the Luhn
 * checksum. Both entry points first strip dots from the input, so formatted numbers such as
 * "4111.1111" are handled.
 */
package br.com.obtevo.golmob.utils

class CreditCardUtils {

    companion object {
        /**
         * The prefix lists are public mutable vars. Any change to them affects getFlag for every
         * caller.
         */
        var visas : ArrayList<String> = arrayListOf ("4")

        var mastercard : ArrayList<String> = arrayListOf("5")

        var diners : ArrayList<String> = arrayListOf("301","305","36","38")

        var elos : ArrayList<String> = arrayListOf("636368", "438935", "504175", "451416", "509048", "509067", "509049", "509069", "509050", "509074", "509068", "509040", "509045", "509051", "509046", "509066", "509047", "509042", "509052", "509043", "509064", "509040", "36297", "5067", "4576", "4011")

        var hipercards : ArrayList<String> = arrayListOf("38", "60")

        /**
         * The lists are tested in a fixed order: elos 4, diners 3, mastercard 2, visas 1,
         * hipercards 5, otherwise 0. The first matching list wins. For example, "4011…" returns 4,
         * not 1, and "38…" returns 3 because diners is checked before hipercards.
         */
        fun getFlag (number: String) : Int {

            val number = number.replace(".","")
            return when {
                elos.any {number.startsWith(it)} -> return 4
                diners.any {number.startsWith(it)} -> return 3
                mastercard.any {number.startsWith(it)} -> return 2
                visas.any {number.startsWith(it)} -> return 1
                hipercards.any {number.startsWith(it)} -> return 5
                else -> 0
            }
        }

        fun validateCardNumber (number : String) : Boolean {

            return valid(number.replace(".",""))
        }

        // Luhn checksum
        private fun valid(num: String): Boolean {

            var sum = 0
            for (i in num.length - 1 downTo 0 step 2) {
                sum += num[i] - '0'
            }
            for (i in num.length - 2 downTo 0 step 2) {
                var d: Int = (num[i] - '0') * 2
                if (d > 9) d -= 9
                sum += d
            }
            return sum % 10 == 0
        }
    }

}
