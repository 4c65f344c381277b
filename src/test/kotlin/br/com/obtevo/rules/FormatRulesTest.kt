/*
 * Checks formatting helpers on plain values, with no Android runtime. Covered: CPF/CNPJ masking
 * and unmasking, date conversion, the eighteen-year rule and currency text. Also covered: date and
 * time texts derived from epoch seconds or ISO strings on several models, and plan cycle texts.
 * secs() builds epoch inputs in the default zone, so expected texts hold in any machine zone.
 * AdapterRulesTest uses it too.
 */
package br.com.obtevo.rules

import br.com.obtevo.golmob.models.golmob.AIXNews
import br.com.obtevo.golmob.models.golmob.PaymentPlan
import br.com.obtevo.golmob.models.golmob.SignupPaymentPlan
import br.com.obtevo.golmob.network.MatchRes
import br.com.obtevo.golmob.network.NewsRes
import br.com.obtevo.golmob.network.PushRes
import br.com.obtevo.golmob.utils.CustomDateUtils.Companion.convertDate
import br.com.obtevo.golmob.utils.CustomDateUtils.Companion.convertDateToAixFormat
import br.com.obtevo.golmob.utils.CustomDateUtils.Companion.isDateValid
import br.com.obtevo.golmob.utils.MaskEditUtil
import br.com.obtevo.utils.CurrencyUtils.Companion.convertToFormattedString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.ParseException
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Epoch seconds of a wall-clock time in the default zone, which the texts are formatted in. */
fun secs(y: Int, mo: Int, d: Int, h: Int, mi: Int) = LocalDateTime.of(y, mo, d, h, mi).atZone(ZoneId.systemDefault()).toEpochSecond()

class FormatRulesTest {

    @Test
    fun maskCpfAndUnmask() {
        assertEquals("123.456.789-01", MaskEditUtil.maskCpf("12345678901"))
        assertEquals("123.4", MaskEditUtil.maskCpf("1234"))
        assertEquals("123", MaskEditUtil.maskCpf("123"))
        // An already masked CNPJ is left as it is, and fourteen bare digits are masked as a CNPJ.
        assertEquals("12.345.678/0001-95", MaskEditUtil.maskCpf("12.345.678/0001-95"))
        assertEquals("12.345.678/0001-95", MaskEditUtil.maskCpf("12345678000195"))
        assertEquals("11987654321", MaskEditUtil.unmask("(11) 98765-4321"))
        // Dots, spaces, hyphens and parentheses are removed, while other characters such as R, $
        // and the comma are kept.
        assertEquals("R$1234,5", MaskEditUtil.unmask("R$ 1.234,5"))
    }

    @Test
    fun dateConversionsAndEighteenYearRule() {
        assertEquals("10/05/2024", convertDate("2024-05-10"))
        assertEquals("1985-03-14", convertDateToAixFormat("14/03/1985"))
        // Null gives an empty string in both directions instead of an exception.
        assertEquals("", convertDate(null))
        assertEquals("", convertDateToAixFormat(null))
        // 2023 is not a leap year, so the strict parse throws instead of rolling over to March.
        assertThrows(ParseException::class.java) { convertDate("2023-02-29") }
        val f = DateTimeFormatter.ofPattern("dd/MM/yyyy")
        val eighteen = LocalDate.now().minusYears(18)
        assertTrue(isDateValid(eighteen.format(f)))
        assertFalse(isDateValid(eighteen.plusDays(1).format(f)))
        assertFalse(isDateValid("31/02/2000"))
        assertFalse(isDateValid(null))
    }

    @Test
    fun currencyGroupsByFourWithBrazilianSymbols() {
        // Digits are grouped in fours with a dot between groups, and a comma precedes two
        // decimals. So 1234567.5 becomes 123 . 4567 , 50.
        assertEquals("123.4567,50", convertToFormattedString("1234567.5"))
        // A zero integer part leaves nothing before the comma, and text that is not a number comes
        // back unchanged.
        assertEquals(",50", convertToFormattedString("0.5"))
        assertEquals("49,90", convertToFormattedString("49.9"))
        assertEquals("abc", convertToFormattedString("abc"))
    }

    @Test
    fun dateTextsOfMatchesNewsAndPushes() {
        fun match(t: Long) = MatchRes("1", "Copa", "A", "B", "a", "b", "E", "1", "0", t)
        val m = match(secs(2024, 3, 5, 21, 30))
        // 21:30 on 5 March in the default zone gives day/month, time, the Portuguese month name
        // and the year.
        assertEquals(listOf("05/03", "21:30", "Março", "2024"), listOf(m.date, m.localTime, m.month, m.year))
        assertEquals("Janeiro", match(secs(2024, 1, 1, 0, 0)).month)
        // Month and year come from the same local time, so the last minute of a year stays in
        // December 2023.
        assertEquals(listOf("Dezembro", "2023"), match(secs(2023, 12, 31, 23, 59)).let { listOf(it.month, it.year) })

        val t = secs(2024, 5, 10, 18, 30).toString()
        val news = NewsRes("1", t, "T", "x", "i")
        assertEquals(listOf("10/05/2024", "18:30"), listOf(news.formatedDate, news.formatedTime))
        // A date field that is not epoch seconds gives two empty texts rather than an exception.
        assertEquals(listOf("", ""), NewsRes("1", "ontem", "T", "x", "i").let { listOf(it.formatedDate, it.formatedTime) })
        assertEquals("10/05/2024 - 18:30", PushRes("1", "T", "M", t).formatedDate)

        fun aix(feed: String) = AIXNews(1, null, "T", "B", null, null, feed, "", "").let { listOf(it.formatedDate, it.formatedTime) }
        // Feeds are read as ISO local date-times. Milliseconds and a Z suffix are accepted and do
        // not shift the time. A dd/MM/yyyy string gives empty texts.
        assertEquals(listOf("10/05", "18:30"), aix("2024-05-10T18:30:00"))
        assertEquals(listOf("10/05", "18:30"), aix("2024-05-10T18:30:00.000Z"))
        assertEquals(listOf("", ""), aix("10/05/2024"))
    }

    @Test
    fun paymentPlanCycleTexts() {
        // Each type maps to cycle months, adjective and period noun. Matching is case-sensitive,
        // so "monthly" gives 0 and two empty texts, which is why the expected string ends in two
        // spaces.
        mapOf("MONTHLY" to "1 mensal mês", "QUARTERLY" to "3 trimestral trimestre",
                "SEMIANNUALLY" to "6 semestral semestre", "YEARLY" to "12 anual ano", "monthly" to "0  ").forEach { (type, texts) ->
            val p = PaymentPlan(1, "P", "CREDIT", type, "", 0.0, true, true)
            assertEquals(texts, "${p.getCicleNumber()} ${p.getCicleText()} ${p.getCiclePeriodString()}")
            val s = SignupPaymentPlan(1, "P", "CREDIT", type, "", 0.0, true, true, true, 0.0, 0.0, 0.0)
            // The third word is the period noun. For "0  " the split gives "0", "", "", so the
            // signup plan must also return an empty string.
            assertEquals(texts.split(" ")[2], s.getCiclePeriodString())
        }
    }
}
