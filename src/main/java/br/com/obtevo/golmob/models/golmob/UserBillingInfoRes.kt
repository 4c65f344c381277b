/*
 * Holds billing settings: a notification flag, a billings list that may be null rather than empty,
 * and a due day.
 */
package br.com.obtevo.golmob.models.golmob

data class UserBillingInfoRes(
    val billingNotification: Boolean,
    val billings: List<Billing>?,
    val dueDay: Long
)
