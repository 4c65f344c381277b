/*
 * Wraps one email string, so equality compares only that email.
 */
package br.com.obtevo.golmob.models.golmob

data class RecoverPasswordRes(
    val email: String
)
