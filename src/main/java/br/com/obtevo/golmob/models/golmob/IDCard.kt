/*
 * Wraps a single card number string in an immutable data class.
 */
package br.com.obtevo.golmob.models.golmob

data class IDCard(
    val number: String
)
