/*
 * Pairs a response text with a numeric response code.
 */
package br.com.obtevo.golmob.models.golmob

data class Message(
    val responseMessage: String,
    val responseCode: Long
)
