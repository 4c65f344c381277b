/*
 * Describes a payment plan by name, payment and recurrence types as strings, plus app and web
 * availability flags.
 */
package br.com.obtevo.golmob.models.golmob

data class UserPaymentPlan(
    val name: String,
    val paymentType: String,
    val recurrenceType: String,
    val availableApp: Boolean,
    val availableWeb: Boolean
)
