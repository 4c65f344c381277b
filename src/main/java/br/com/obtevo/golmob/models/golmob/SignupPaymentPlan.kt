/*
 * Describes one payment option of a signup plan, its amounts and the channels offering it, and
 * turns its recurrence code into a Portuguese period word.
 */
package br.com.obtevo.golmob.models.golmob

data class SignupPaymentPlan(
    val id: Long,
    val name: String,
    val paymentType: String,
    val recurrenceType: String,
    val description: String,
    val idCardAmount: Double,
    val availableApp: Boolean,
    val availableWeb: Boolean,
    val availableBackoffice: Boolean,
    val discountAmount: Double,
    val firstPaymentAmount: Double,
    val recurrentAmount: Double
){
    fun getCiclePeriodString(): String{
        // Codes must match exactly, so "monthly" in lower case falls to the else branch.
        return when(recurrenceType){
            "MONTHLY" -> "mês"
            "SEMIANNUALLY" -> "semestre"
            "QUARTERLY" -> "trimestre"
            "YEARLY" -> "ano"
            else -> ""
        }
    }
}
