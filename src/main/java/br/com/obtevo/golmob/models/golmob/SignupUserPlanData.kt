/*
 * Describes a signup plan: its amount, the channels offering it, and its payment options.
 */
package br.com.obtevo.golmob.models.golmob

data class SignupUserPlanData(
    val id: Long,
    val name: String,
    val amount: Double,
    val description: String,
    val availableApp: Boolean,
    val availableWeb: Boolean,
    val availableBackoffice: Boolean,
    val paymentPlans: List<SignupPaymentPlan>
)
