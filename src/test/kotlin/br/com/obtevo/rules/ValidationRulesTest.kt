/*
 * Checks CPF validation, card brand detection and the Luhn card-number rule on plain strings. The
 * masked forms the screens pass are included.
 */
package br.com.obtevo.rules

import br.com.obtevo.golmob.utils.CreditCardUtils
import br.com.obtevo.golmob.utils.ValidationUtils.Companion.validateCPF
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ValidationRulesTest {

    @Test
    fun cpfNeedsBothCheckDigitsElevenDigitsAndNoRepeatedDigit() {
        // For 111.444.777, the digits weighted 10..2 sum to 162. 162 mod 11 is 8, so the first
        // check digit is 11 − 8 = 3. The ten digits weighted 11..2 sum to 204, which leaves 6 and
        // gives 5.
        assertTrue(validateCPF("111.444.777-35"))
        assertTrue(validateCPF("39053344705")) // remainder 1 -> first check digit 0
        // Each check digit is verified on its own: a wrong first digit (4) or a wrong second digit
        // (6) fails.
        assertFalse(validateCPF("111.444.777-45"))
        assertFalse(validateCPF("111.444.777-36"))
        assertFalse(validateCPF("11111111111")) // check digits fit, repeated digit rejects it
        // Ten digits are rejected even though they are otherwise well formed.
        assertFalse(validateCPF("1114447773"))
    }

    @Test
    fun cardBrandFollowsPrefixOrder() {
        // The codes used below are 1 visa, 2 mastercard, 3 diners, 4 elo, 5 hipercard, and 0 for a
        // number that matches no prefix.
        val brand = { n: String -> CreditCardUtils.getFlag(n) }
        assertEquals(1, brand("4111111111111111"))
        assertEquals(4, brand("4011781234567890")) // elo before visa
        assertEquals(2, brand("5555555555554444"))
        assertEquals(4, brand("5067123412341234")) // elo before mastercard
        assertEquals(3, brand("30569309025904"))
        assertEquals(3, brand("3841001111222233")) // diners before hipercard
        assertEquals(5, brand("6062825624254001"))
        assertEquals(0, brand("378282246310005"))
        assertEquals(4, brand("6363.6812.3456.7894")) // masked, as the forms pass it
        assertEquals(4, brand("5090.4812.3456.7890"))
    }

    @Test
    fun cardNumberPassesLuhnWithDotsIgnored() {
        assertTrue(CreditCardUtils.validateCardNumber("4111.1111.1111.1111"))
        // Doubling every second digit from the right gives a sum of 70, which is divisible by 10.
        // With a last digit of 0 the sum is 67 and fails.
        assertTrue(CreditCardUtils.validateCardNumber("79927398713"))
        assertFalse(CreditCardUtils.validateCardNumber("79927398710"))
        assertFalse(CreditCardUtils.validateCardNumber("4111.1111.1111.1112"))
    }
}
