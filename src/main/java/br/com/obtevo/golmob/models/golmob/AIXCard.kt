/*
 * Immutable card details to submit: number, cvv, holder, expiration, brand and favorite flag.
 */
package br.com.obtevo.golmob.models.golmob

data class AIXCard(
    val brand: String,
    val number: String,
    val cvv: String,
    val holder: String,
    val expiration: String,
    val cpfCnpj: String,
    val favorite: Boolean
)
