/*
 * Groups a single PaymentPlan with a list of Plan values.
 */
package br.com.obtevo.golmob.models.golmob

data class PlanData(
    val paymentPlan: PaymentPlan,
    val plans: List<Plan>
)
