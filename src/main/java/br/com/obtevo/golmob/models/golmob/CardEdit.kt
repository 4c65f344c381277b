/*
 * Carries a card's editable fields: holder, cpfCnpj and a favorite flag.
 */
package br.com.obtevo.golmob.models.golmob

data class CardEdit (
    val holder: String,
    val cpfCnpj: String,
    val favorite: Boolean
)
