/*
 * Generic envelope that wraps a payload of type T with status fields.
 */
package br.com.obtevo.golmob.models.golmob

data class ApiReturn<T>(
    val token: String?,
    val messages: List<Message>,
    val success: Boolean,
    val data: T,
    val requestID: String
)
