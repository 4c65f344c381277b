/*
 * Combines a payment status, a payment plan, a plan name, an ID card and a warning flag into one
 * value.
 */
package br.com.obtevo.golmob.models.golmob

data class UserPlanData(
    val paymentStatus: String,
    val paymentPlan: UserPaymentPlan,
    val plan: UserPlanName,
    val idCard: IDCard,
    val warning: Boolean
)
