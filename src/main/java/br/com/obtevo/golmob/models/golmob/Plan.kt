/*
 * Holds one plan's id, name, description, app and web availability flags and several price amounts
 * as an immutable value with structural equality.
 */
package br.com.obtevo.golmob.models.golmob

data class Plan(
    val id: Long,
    val name: String,
    val amount: Double,
    val description: String,
    val availableApp: Boolean,
    val availableWeb: Boolean,
    val discountAmount: Double,
    val extraAmount: Double,
    val recurrentAmount: Double,
    val firstPaymentAmount: Double
)
