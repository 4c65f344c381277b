/*
 * Describes a payment plan; three methods map the same four recurrenceType codes to a month count,
 * a Portuguese adjective or a period noun, with 0 or empty text for any other code.
 */
package br.com.obtevo.golmob.models.golmob

data class PaymentPlan(
    val id: Long,
    val name: String,
    val paymentType: String,
    val recurrenceType: String,
    val description: String,
    val idCardAmount: Double,
    val availableApp: Boolean,
    val availableWeb: Boolean,
) {
    /**
     * Months per cycle, e.g. QUARTERLY gives 3; matching is exact and case-sensitive.
     */
    fun getCicleNumber (): Int {
        return when (recurrenceType) {
            "MONTHLY" -> 1
            "SEMIANNUALLY" -> 6
            "QUARTERLY" -> 3
            "YEARLY" -> 12
            else -> 0
        }
    }

    fun getCicleText (): String {
        return when (recurrenceType) {
            "MONTHLY" -> "mensal"
            "SEMIANNUALLY" -> "semestral"
            "QUARTERLY" -> "trimestral"
            "YEARLY" -> "anual"
            else -> ""
        }
    }

    /**
     * Noun for one period, e.g. YEARLY gives ano.
     */
    fun getCiclePeriodString (): String {
        return when (recurrenceType) {
            "MONTHLY" -> "mês"
            "SEMIANNUALLY" -> "semestre"
            "QUARTERLY" -> "trimestre"
            "YEARLY" -> "ano"
            else -> ""
        }
    }
}
