/*
 * Holds a checkout result: billing details plus gatewayStatusCode, gatewayAuthUrl and update,
 * delete and read flags.
 */
package br.com.obtevo.golmob.models.golmob

/**
 * All thirteen properties are non-null.
 */
data class CheckoutRes(
    val id: Long,
    val referenceDate: String,
    val paymentStatus: String,
    val amount: Double,
    val message: String,
    val recurrenceType: String,
    val planName: String,
    val dueDate: String,
    val gatewayStatusCode: String,
    val gatewayAuthUrl: String,
    val canUpdate: Boolean,
    val canDelete: Boolean,
    val canRead: Boolean


)
