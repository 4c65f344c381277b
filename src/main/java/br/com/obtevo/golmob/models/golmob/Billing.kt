/*
 * Holds one billing record: dates kept as plain strings, amount as a Double, payment status and
 * method, and flags for which actions apply.
 */
package br.com.obtevo.golmob.models.golmob

/**
 * All eighteen properties are non-null, and being a data class gives value equality and copy.
 */
data class Billing(
    val id: Long,
    val referenceDate: String,
    val paymentStatus: String,
    val manualPayment: Boolean,
    val bonusPayment: Boolean,
    val amount: Double,
    val paymentMethod: String,
    val message: String,
    val recurrenceType: String,
    val planName: String,
    val dueDate: String,
    val canRefund: Boolean,
    val canManuallyPay: Boolean,
    val canBonify: Boolean,
    val canSendReceipt: Boolean,
    val canPrintReceipt: Boolean,
    val canViewReceipt: Boolean,
    val canRetry: Boolean
)
